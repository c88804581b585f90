package com.valreren.app.parser;

/**
 * Holds the parsed content of a full event sync as AppEventManager.installAppEvent takes it.
 */
public class SyncParser {

    public Content content = new Content();

    public SyncParser() {
    }
}
