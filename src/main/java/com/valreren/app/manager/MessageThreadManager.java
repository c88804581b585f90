package com.valreren.app.manager;

import android.content.Context;
import android.database.Cursor;

import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors a full list of server message threads into local storage. Threads are replaced wholesale
 * when their length changes, and threads absent from the list are removed.
 */
public class MessageThreadManager extends BaseManager {

    MessageThreadRepository messageThreadRepository;
    MessageRepository messageRepository;

    public MessageThreadManager(Context context, MessageThreadRepository repository,MessageRepository msgRepo) {
        super(context);
        messageThreadRepository = repository;
        messageRepository = msgRepo;
    }

    /**
     * Deletes local threads, and messages belonging to any thread, whose id is not in the given
     * list. An empty list therefore clears every thread and message, depending on how the
     * repositories handle an empty IN list.
     */
    private void removeNotExistThreads(ArrayList<MessageThread> threads) {
        ArrayList<String> threadIds = new ArrayList<String>();
        for (MessageThread thread : threads) {
            threadIds.add(thread.id);
        }
        messageThreadRepository.deleteNotInIds(threadIds);
        messageRepository.deleteNotInThreadsIds(threadIds);

    }

    public void updateMessageThread(MessageThread thread) {

        // The read flag only moves from unread to read here; a server-side "unread" never clears a
        // local read.
        MessageThread existingThread = (MessageThread) messageThreadRepository.findOneById(thread.id);
        if (existingThread != null) {
            if (!existingThread.isRead && thread.isRead) {
                existingThread.isRead = true;
                messageThreadRepository.update(existingThread);
            }
            // A change in length is treated as a content change. The thread and all its messages
            // are deleted and recreated from the incoming object, which also overwrites the read
            // flag update made just above. length must be non-null on stored threads, or equals
            // throws.
            if (!existingThread.length.equals(thread.length)) {
                messageThreadRepository.delete(existingThread);
                messageRepository.deleteByThreadId(thread.id);
                messageThreadRepository.create(thread);
                for (Message message : thread.getMessages()) {
                    messageRepository.create(message);
                }
            }
        } else {
            messageThreadRepository.create(thread);
            for (Message message : thread.getMessages()) {
                messageRepository.create(message);
            }
        }
    }


    /**
     * Pruning runs after all updates. Since it uses the same list, every thread just written is
     * kept.
     */
    public void updateMessageThreads(ArrayList<MessageThread> threads) {
        for (MessageThread thread : threads) {
            updateMessageThread(thread);
        }
        removeNotExistThreads(threads);
    }

    public List<?> getAllMessageThreads() {
        return messageThreadRepository.getAll();
    }

    public Cursor getAllMessagesCursor(String threadId) {
        return messageRepository.getAllByThreadIdCursor(threadId);
    }

    public int getMessagesNotReadNb() {
        return messageThreadRepository.getMessagesNotReadNb();
    }

}
