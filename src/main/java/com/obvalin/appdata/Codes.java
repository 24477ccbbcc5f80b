package com.obvalin.appdata;

/**
 * Status codes carried in the "status" field of server responses, plus the app's own codes for
 * network and parsing failures.
 */
public final class Codes {

    public enum StatusCode {
        NONE(0),
        INVALID_ACCESS_TOKEN(101),
        ACTION_COMPLETE(200),
        AVAIBALITY_STATUS_CHANGED(201),
        TASK_DELETED(202),
        PICK_UP_INCOMPLETE(203),
        REQUEST_ERROR(400),
        PARSING_ERROR(500),
        NETWORK_ERROR(600);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * @return the matching code, or NONE for an unknown one (never null)
         */
        public static StatusCode get(int statusCode) {
            for (StatusCode code : values()) {
                if (code.statusCode == statusCode) return code;
            }
            return NONE;
        }
    }
}
