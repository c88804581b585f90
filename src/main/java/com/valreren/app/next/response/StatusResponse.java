/*
 * Read-only holder of the nested status object; code is a primitive int and message is a string.
 */
package com.valreren.app.next.response;

/**
 * Body that only carries the legacy status object: {"status":{"code":..,"message":..}}.
 */
public class StatusResponse implements ResponseInterface {

    private Status status;

    public Status getStatus() {
        return status;
    }

    /**
     * Nested type for the status object, read through getStatus.
     */
    public static class Status {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
