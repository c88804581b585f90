package com.valreren.app.next.response;

/**
 * Marker for the parsed bodies of the Volley and REST requests.
 */
public interface ResponseInterface {
}
