package com.valreren.app.api.exception;

/**
 * The server refused the token (HTTP 401 or 403).
 */
public class NotAuthorizedException extends ApiException {

    public NotAuthorizedException(String message) {
        super(message);
    }
}
