/*
 * Groups the app's enums. They cover the action under way on a custom-field image or document,
 * with its message, and map a task's numeric job_type and job_status codes to enum values, status
 * labels and colours. Both lookups scan values() and fall back to a fixed value for an unknown
 * code.
 */
package com.mivalio.appdata;

import android.app.Activity;

import com.mivalio.R;

public class Constants {

    /**
     * What is being done to an image or document of a custom field.
     */
    public enum ActionEvent {
        /**
         * IDLE carries 0 instead of a string resource, which getMessage turns into an empty
         * string.
         */
        IDLE(0), UPLOADING(R.string.uploading), DELETING(R.string.deleting), GETTING_STATUS(R.string.getting_status);

        private final int messageId;

        ActionEvent(int messageId) {
            this.messageId = messageId;
        }

        public boolean isIdle() {
            return this == IDLE;
        }

        public String getMessage(Activity activity) {
            return messageId == 0 ? "" : activity.getString(messageId);
        }
    }

    /**
     * The job_type of a task.
     */
    public enum TaskType {
        PICK_UP(0), DELIVERY(1), MOBILE_WORKFORCE(2), APPOINTMENT(3);

        public final int value;

        TaskType(int value) {
            this.value = value;
        }

        public static TaskType getTaskByValue(int value) {
            for (TaskType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // An unknown code becomes PICK_UP; for example, 7 gives PICK_UP.
            return PICK_UP;
        }
    }

    /**
     * The job_status of a task, with its label and colour.
     */
    public enum TaskStatus {
        ASSIGNED(0, R.string.status_assigned, R.color.status_assigned),
        STARTED(1, R.string.status_started, R.color.status_started),
        SUCCESSFUL(2, R.string.status_successful, R.color.status_successful),
        FAILED(3, R.string.status_failed, R.color.status_failed),
        ARRIVED(4, R.string.status_arrived, R.color.status_started),
        /**
         * The codes skip 5, 8 and 10 to 20, and several statuses share a colour.
         */
        UNASSIGNED(6, R.string.status_unassigned, R.color.status_unassigned),
        ACCEPTED(7, R.string.status_accepted, R.color.status_assigned),
        CANCELLED(9, R.string.status_cancelled, R.color.status_failed),
        SCHEDULED(21, R.string.status_scheduled, R.color.status_unassigned);

        public final int value;
        public final int passiveResourceId;
        private final int colorRes;

        TaskStatus(int value, int passiveResourceId, int colorRes) {
            this.value = value;
            this.passiveResourceId = passiveResourceId;
            this.colorRes = colorRes;
        }

        public static TaskStatus getTaskStatusByValue(int value) {
            for (TaskStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            // An unmatched code such as 5 reads as UNASSIGNED, so getColorRes then returns the
            // unassigned colour.
            return UNASSIGNED;
        }

        public static int getColorRes(int status) {
            return getTaskStatusByValue(status).colorRes;
        }
    }
}
