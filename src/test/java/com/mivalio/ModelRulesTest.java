/*
 * Checks two model rules: a RepeatTaskModel written to an Android Parcel and read back through its
 * CREATOR keeps every field, and an Item parsed from JSON works out whether it is read-only,
 * shown, and what its display name is. The parcel test covers two models, one with an end date,
 * week days and a start date, and one with no end date and no summary. The Item test builds each
 * item with Gson from a small JSON string, the way server data would arrive.
 */
package com.mivalio;

import android.os.Parcel;

import com.google.gson.Gson;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Parcel is an Android framework class, so the tests run under Robolectric instead of plain JUnit.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void repeatModelSurvivesAParcelWithItsStartDate() {
        RepeatTaskModel model = new RepeatTaskModel("weekly", new ArrayList<>(Arrays.asList(2, 4)), true, false,
                "2027-01-31", new Date(1800000000000L), null, "Every Monday and Wednesday");
        // The start date is set through its setter rather than passed to the constructor, so the
        // last assertion shows it is written to the parcel on its own.
        model.setStartDate(1790000000000L);
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; without it, reading would start after the data just
        // written.
        parcel.setDataPosition(0);
        RepeatTaskModel copy = RepeatTaskModel.CREATOR.createFromParcel(parcel);

        assertEquals("weekly", copy.getRepeatTaskMode());
        assertEquals(Arrays.asList(2, 4), copy.getRepeatTaskWeekDays());
        assertTrue(copy.isEndsOn());
        assertFalse(copy.isEndsAfter());
        assertEquals(new Date(1800000000000L), copy.getEndsOnDate());
        // The model was built with a null occurrence count, and the round trip returns it as "0".
        assertEquals("0", copy.getEndsAfterOccurances());
        assertEquals("Every Monday and Wednesday", copy.getSummary());
        assertEquals(1790000000000L, copy.getStartDate());

        // A null end date and a null summary: the copy keeps the date null but turns the summary
        // into "".
        RepeatTaskModel noDate = new RepeatTaskModel("daily", new ArrayList<>(), false, true, null, null, "3", null);
        // A fresh parcel, so the second read does not start from the first model's bytes.
        parcel = Parcel.obtain();
        noDate.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        copy = RepeatTaskModel.CREATOR.createFromParcel(parcel);
        assertNull(copy.getEndsOnDate());
        assertEquals("3", copy.getEndsAfterOccurances());
        assertEquals("", copy.getSummary());
    }

    @Test
    public void itemReadOnlyShowAndDisplayNameRules() {
        // app_side values: "Read Only" and "0" both make an item read-only, "2" hides it, and "1"
        // leaves it editable.
        Item readOnly = item("{\"label\":\"pickup_NOTES\",\"app_side\":\"Read Only\"}");
        Item zero = item("{\"label\":\"a\",\"app_side\":\"0\"}");
        Item hidden = item("{\"label\":\"a\",\"app_side\":\"2\"}");
        Item editable = item("{\"label\":\"a\",\"app_side\":\"1\",\"display_name\":\"Notes\"}");

        assertTrue(readOnly.isReadOnly());
        assertTrue(zero.isReadOnly());
        assertFalse(editable.isReadOnly());
        // The profile flag makes an otherwise editable item read-only, and the copy constructor
        // keeps that flag.
        editable.setReadableFromProfile(true);
        assertTrue(editable.isReadOnly());
        assertTrue(new Item(editable).isReadOnly());

        assertFalse(hidden.isShow());
        assertTrue(zero.isShow());
        // An item with no app_side at all is shown.
        assertTrue(item("{\"label\":\"a\"}").isShow());

        // With no display_name, the name comes from the label: "pickup_NOTES" becomes "Pickup
        // Notes".
        assertEquals("Pickup Notes", readOnly.getDisplayName());
        assertEquals("Notes", editable.getDisplayName());
    }

    private static Item item(String json) {
        return new Gson().fromJson(json, Item.class);
    }
}
