package com.valreren.app.api.exception;

/**
 * The requested app (by name or code) does not exist on the server.
 */
public class AppNotExistsApiException extends ApiException {

    public AppNotExistsApiException() {
        super("app not exists");
    }
}
