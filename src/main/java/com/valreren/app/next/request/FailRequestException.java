package com.valreren.app.next.request;

/**
 * A request sent outside the ApiTask flow (e.g. a Volley upload) failed; the task hands this on
 * as its result.
 */
public class FailRequestException extends Exception {

    public FailRequestException() {
        super();
    }
}
