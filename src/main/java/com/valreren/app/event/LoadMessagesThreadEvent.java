/*
 * Carries the parser of freshly loaded message threads so a subscriber can ask whether any of them
 * is still unread.
 */
package com.valreren.app.event;

import com.valreren.app.model.MessageThread;
import com.valreren.app.parser.MessageThreadsParser;

/**
 * Bus event: the message threads have been loaded.
 */
public class LoadMessagesThreadEvent {

    private final MessageThreadsParser parser;

    public LoadMessagesThreadEvent(MessageThreadsParser parser) {
        this.parser = parser;
    }

    public boolean hasNotReadMessages() {
        for (MessageThread thread : parser.getMessageThreads()) {
            // A null isRead counts as read; only an explicit false makes the answer true, and the
            // scan stops at the first such thread.
            if (thread.isRead != null && !thread.isRead) {
                return true;
            }
        }
        return false;
    }
}
