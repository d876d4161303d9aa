/*
 * Carries a repeating-task rule (mode, chosen week days, end-by-date or end-after-count settings,
 * a summary and a start time) and lets Android pass it between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must write and read the fields in exactly the
 * same order, and CREATOR is what the framework calls to rebuild an instance. The public
 * constructor does not take startDate, so it stays 0 until setStartDate is called.
 */
package com.mivalio.models.repeatTask;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Date;

public class RepeatTaskModel implements Parcelable {

    private String repeatTaskMode;
    private ArrayList<Integer> repeatTaskWeekDays;
    private boolean isEndsOn;
    private boolean isEndsAfter;
    private String endsOnDateString;
    private Date endsOnDate;
    private String endsAfterOccurances;
    private String summary;
    private long startDate;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.repeatTaskMode);
        dest.writeList(this.repeatTaskWeekDays);
        // Booleans travel as single bytes, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isEndsOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEndsAfter ? (byte) 1 : (byte) 0);
        dest.writeString(this.endsOnDateString);
        // A null endsOnDate is written as -1 and the reader maps -1 back to null, so the date
        // round-trips as absent.
        dest.writeLong(this.endsOnDate != null ? this.endsOnDate.getTime() : -1);
        dest.writeString(this.endsAfterOccurances);
        dest.writeString(this.summary);
        dest.writeLong(this.startDate);
    }

    private RepeatTaskModel(Parcel in) {
        this.repeatTaskMode = in.readString();
        // readList fills an existing list, so a fresh one must be created before reading.
        this.repeatTaskWeekDays = new ArrayList<Integer>();
        in.readList(this.repeatTaskWeekDays, Integer.class.getClassLoader());
        this.isEndsOn = in.readByte() != 0;
        this.isEndsAfter = in.readByte() != 0;
        this.endsOnDateString = in.readString();
        long tmpEndsOnDate = in.readLong();
        this.endsOnDate = tmpEndsOnDate == -1 ? null : new Date(tmpEndsOnDate);
        this.endsAfterOccurances = in.readString();
        this.summary = in.readString();
        // Read last because writeToParcel writes it last, after summary.
        startDate = in.readLong();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<RepeatTaskModel> CREATOR = new Parcelable.Creator<RepeatTaskModel>() {
        @Override
        public RepeatTaskModel createFromParcel(Parcel source) {
            return new RepeatTaskModel(source);
        }

        @Override
        public RepeatTaskModel[] newArray(int size) {
            return new RepeatTaskModel[size];
        }
    };

    public RepeatTaskModel(String repeatTaskMode, ArrayList<Integer> repeatTaskWeekDays,
                           boolean isEndsOn, boolean isEndsAfter, String endsOnDateString,
                           Date endsOnDate, String endsAfterOccurances, String summary) {

        this.repeatTaskMode=repeatTaskMode;
        this.repeatTaskWeekDays=repeatTaskWeekDays;
        this.isEndsOn=isEndsOn;
        this.isEndsAfter=isEndsAfter;
        this.endsOnDateString=endsOnDateString;
        this.endsOnDate=endsOnDate;
        this.endsAfterOccurances=endsAfterOccurances;
        this.summary=summary;
    }

    public String getRepeatTaskMode() {
        return repeatTaskMode;
    }

    public ArrayList<Integer> getRepeatTaskWeekDays() {
        return repeatTaskWeekDays;
    }

    public boolean isEndsOn() {
        return isEndsOn;
    }

    public boolean isEndsAfter() {
        return isEndsAfter;
    }

    public String getEndsOnDateString() {
        return endsOnDateString;
    }

    public Date getEndsOnDate() {
        return endsOnDate;
    }

    public String getEndsAfterOccurances() {
        // When Utils.hasData rejects the stored count, "0" is returned instead of the raw value.
        return Utils.hasData(endsAfterOccurances) ? endsAfterOccurances : "0";
    }

    public String getSummary() {
        // A missing summary comes back as an empty string, never null.
        return summary == null ? "" : summary;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
