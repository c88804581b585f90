package com.valreren.app.api.exception;

/**
 * The server could not be reached at all (refused, unknown host or timeout).
 */
public class FailConnectException extends ApiException {

    public FailConnectException(String message) {
        super(message);
    }
}
