package com.valreren.app.api.exception;

/**
 * No access token could be obtained from the token endpoint.
 */
public class RetrieveAccessTokenException extends ApiException {

    public RetrieveAccessTokenException(String message) {
        super(message);
    }
}
