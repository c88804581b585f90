/*
 * Parses a list of message threads from a successful reply. Each element of the content array
 * becomes a MessageThread. Its nested "messages" array is parsed into Message objects that carry
 * the thread's id, and the filled thread is appended, which keeps the server's order.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class MessageThreadsParser extends BaseParser {

	ArrayList<MessageThread> messageThreads = new ArrayList<MessageThread>();

	public MessageThreadsParser(String json) {
		super(json);
	}

    @Override
    protected void parseContent(Object content) {
        ArrayList<LinkedTreeMap<String, Object>> listInboxs = (ArrayList<LinkedTreeMap<String, Object>>) content;


        for (LinkedTreeMap<String, Object> iterator : listInboxs) {
            MessageThread messageThread = new MessageThread();
            messageThread.parseFromLinkedTreeMap(iterator);

            // Get messages for this thread
            ArrayList<LinkedTreeMap<String, Object>> messages = (ArrayList<LinkedTreeMap<String, Object>>) getValue(iterator, "messages");
            for (LinkedTreeMap<String, Object> itMessages : messages) {
                Message message = new Message();
                message.parseFromLinkedTreeMap(itMessages, messageThread.id);
                messageThread.addMessage(message);
            }

            // The thread is added only after all its messages are attached.
            messageThreads.add(messageThread);

        }
    }

	public ArrayList<MessageThread> getMessageThreads() {
		return messageThreads;
	}
}
