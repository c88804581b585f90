package com.valreren.app.api.exception;

/**
 * Raised when the connection is intercepted by a captive portal (walled garden).
 */
public class ApiGardenWalletException extends ApiException {

    public ApiGardenWalletException(String message) {
        super(message);
    }
}
