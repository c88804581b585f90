/*
 * MessageThread repository that counts unread threads.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MessageThread;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class MessageThreadRepository extends BaseRepository
{
    private static final String KEY_IS_READ = "isRead";

    public MessageThreadRepository(DatabaseHelper db) {
        super(db, MessageThread.class);
    }

    /**
     * COUNT of rows whose isRead column is false, across all events. The long count is cast to
     * int, and 0 comes back after a logged failure.
     */
    public int getMessagesNotReadNb()
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().eq(KEY_IS_READ, false);
            builder.setWhere(where);

            return (int) builder.countOf();

        }
        catch(SQLException se) {
            Tools.logExceptionMessage(se);
        }

        return 0;
    }
}
