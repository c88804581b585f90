/*
 * Parses one message thread from a successful reply. The thread is read from the content object,
 * and then every entry in its "messages" array is parsed and added to it with the thread's id.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class MessageThreadParser extends BaseParser {

	MessageThread messageThread;

	public MessageThreadParser(String json) {
		super(json);
	}

    @Override
    protected void parseContent(Object content) {
        messageThread = new MessageThread();
        messageThread.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) content);

        // The messages come from the same content object as the thread. The array must be present,
        // or the loop throws.
        ArrayList<LinkedTreeMap<String, Object>> messages = (ArrayList<LinkedTreeMap<String, Object>>)getValue(content,"messages");
        for(LinkedTreeMap<String, Object> item: messages){
            Message message = new Message();
            // The thread id is passed so that each message is linked to its parent thread.
            message.parseFromLinkedTreeMap(item, messageThread.id);

            messageThread.addMessage(message);
        }
    }

	public MessageThread getMessageThread() {
		return messageThread;
	}
}
