package com.valreren.app.parser;

/**
 * The "status" object of a legacy response envelope.
 */
public class Status {
    public Integer code;
    public String message;
}
