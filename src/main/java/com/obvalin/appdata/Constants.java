package com.obvalin.appdata;

import android.content.Context;

import androidx.annotation.StringRes;

import com.obvalin.R;

/**
 * App-wide enums: action states, task statuses and types, schedule and linking states, network
 * error descriptions, file types and the app's foreground state.
 */
public final class Constants {

    /**
     * State of an action on a custom field item (upload, update, delete).
     */
    public enum ActionEvent {
        NONE(R.string.action_event_none),
        LOADING(R.string.action_event_loading),
        UPLOADING(R.string.action_event_uploading),
        SUCCESSFULLY_UPLOADED(R.string.action_event_uploaded),
        UPDATING(R.string.action_event_updating),
        SUCCESSFUL(R.string.action_event_successful),
        FAILED(R.string.action_event_failed),
        DELETING(R.string.action_event_deleting),
        SUCCESSFULLY_DELETED(R.string.action_event_deleted),
        FAILED_TO_DELETE(R.string.action_event_failed_to_delete);

        @StringRes
        private final int messageId;

        ActionEvent(@StringRes int messageId) {
            this.messageId = messageId;
        }

        /**
         * An upload, update or delete is still running.
         */
        public boolean isProcessing() {
            return this == UPLOADING || this == UPDATING || this == DELETING;
        }

        /**
         * Nothing is running, so the item may be changed.
         */
        public boolean isIdle() {
            return !isProcessing();
        }

        public String getMessage(Context context) {
            return Restring.getString(context, messageId);
        }
    }

    /**
     * Task status as sent by the server (job_status). passiveResourceId is the status in past
     * tense, for example "Failed".
     */
    public enum TaskStatus {
        ASSIGNED(0, R.string.task_status_assigned),
        STARTED(1, R.string.task_status_started),
        SUCCESSFUL(2, R.string.task_status_successful),
        FAILED(3, R.string.task_status_failed),
        ARRIVED(4, R.string.task_status_arrived),
        UNASSIGNED(6, R.string.task_status_unassigned),
        ACCEPTED(7, R.string.task_status_accepted),
        DECLINED(8, R.string.task_status_declined),
        CANCELLED(9, R.string.task_status_cancelled);

        public final int value;
        @StringRes
        public final int passiveResourceId;

        TaskStatus(int value, @StringRes int passiveResourceId) {
            this.value = value;
            this.passiveResourceId = passiveResourceId;
        }

        /**
         * @return the status with this value, or null when none matches
         */
        public static TaskStatus get(int value) {
            for (TaskStatus status : values()) {
                if (status.value == value) return status;
            }
            return null;
        }
    }

    /**
     * Task type as sent by the server (job_type).
     */
    public enum TaskType {
        PICK_UP(0, R.string.task_type_pickup),
        DELIVERY(1, R.string.task_type_delivery),
        APPOINTMENT(2, R.string.task_type_appointment),
        FIELD_WORKFORCE(3, R.string.task_type_field_workforce);

        public final int value;
        @StringRes
        public final int resourceId;

        TaskType(int value, @StringRes int resourceId) {
            this.value = value;
            this.resourceId = resourceId;
        }

        /**
         * @return the type with this value, or null when none matches
         */
        public static TaskType get(int value) {
            for (TaskType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * Availability of an agent in a schedule slot.
     */
    public enum AvailableStatus {
        UNAVAILABLE(0),
        AVAILABLE(1),
        BUSY(2);

        public final int code;

        AvailableStatus(int code) {
            this.code = code;
        }

        /**
         * @return the status with this code, or null when none matches
         */
        public static AvailableStatus getStatusByCode(int code) {
            for (AvailableStatus status : values()) {
                if (status.code == code) return status;
            }
            return null;
        }
    }

    /**
     * Position of a task in a chain of linked tasks.
     */
    public enum TASK_LINKING_STATUS {
        ONLY_TASK(0),
        FIRST_TASK(1),
        MIDDLE_TASK(2),
        LAST_TASK(3);

        public final int value;

        TASK_LINKING_STATUS(int value) {
            this.value = value;
        }

        /**
         * @return the linking status with this value, or null when none matches
         */
        public static TASK_LINKING_STATUS getLinkingStatusByValue(int value) {
            for (TASK_LINKING_STATUS status : values()) {
                if (status.value == value) return status;
            }
            return null;
        }
    }

    /**
     * Describes why a request failed, shown to the user.
     */
    public enum StatusDescription {
        NO_INTERNET(R.string.not_connected_to_internet_text),
        SOCKET_TIMED_OUT(R.string.error_socket_timed_out),
        CONNECTION_TIMED_OUT(R.string.error_connection_timed_out),
        SSL_HANDSHAKE_FAILED(R.string.error_ssl_handshake_failed),
        CONNECTION_REFUSED(R.string.error_connection_refused),
        CONNECTION_RESET_BY_PEER(R.string.error_connection_reset),
        UNEXPECTED_END_OF_STREAM(R.string.error_unexpected_end_of_stream),
        PARSING_ERROR(R.string.error_parsing_response),
        UNKNOWN_ERROR_OCCURRED(R.string.some_error_occurred);

        @StringRes
        private final int messageId;

        StatusDescription(@StringRes int messageId) {
            this.messageId = messageId;
        }

        /**
         * @param context may be null; the application context is used then
         */
        public String getMessage(Context context) {
            return Restring.getString(context, messageId);
        }
    }

    /**
     * Files the app writes to shared storage: the file name extension and the folder.
     */
    public enum FileType {
        DOCUMENTS(".pdf", "Documents");

        public final String extension;
        public final String directory;

        FileType(String extension, String directory) {
            this.extension = extension;
            this.directory = directory;
        }
    }

    /**
     * Whether one of the app's activities is on screen.
     */
    public enum AppStatus {
        IN_FOREGROUND,
        IN_BACKGROUND
    }
}
