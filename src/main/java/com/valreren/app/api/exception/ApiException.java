/*
 * Unchecked exception for API task failures that carries a flag telling the UI whether to alert
 * the user; only the message-and-flag constructor can set it true.
 */
package com.valreren.app.api.exception;

public class ApiException extends RuntimeException {

    /**
     * False from every other constructor.
     */
    Boolean alertUser;

    public ApiException() {
        alertUser = false;
    }

    public ApiException(String message) {
        super(message);
        alertUser = false;
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
        alertUser = false;
    }

    public ApiException(Throwable cause) {
        super(cause);
        alertUser = false;
    }

    public ApiException(String msg, Boolean alertUser) {
        super(msg);
        this.alertUser = alertUser;
    }

    public boolean mustAlertUser(){
        return alertUser;
    }
}
