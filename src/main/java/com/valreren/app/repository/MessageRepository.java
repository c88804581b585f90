/*
 * Message repository organised by messageThreadId. It loads one thread's messages as objects or as
 * an Android Cursor, deletes one thread's messages, and removes messages whose thread id is not in
 * a kept list. Failures print a stack trace and return null.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Message;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageRepository extends BaseRepository
{
	public MessageRepository(DatabaseHelper db)
	{
		super(db, Message.class);
	}

	/**
	 * The thread's messages with no ordering, unlike the cursor variant below.
	 */
	public List getAllByThreadId(String threadId)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();

			Where where = builder.where().eq("messageThreadId", threadId);
			builder.setWhere(where);
			
			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The thread's messages as a raw Android Cursor, oldest createdAt first. The caller closes the
	 * cursor when done.
	 */
	public Cursor getAllByThreadIdCursor(String threadId)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();

			Where where = builder.where().eq("messageThreadId", threadId);
			builder.setWhere(where);
			builder.orderBy("createdAt", true);
			final CloseableIterator iterator = dao.iterator(builder.prepare());
			AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
			return results.getRawCursor();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes every message of the thread and returns how many rows were removed.
	 */
	public Integer deleteByThreadId(String messageThreadId)
	{
		try
		{
			DeleteBuilder builder = dao.deleteBuilder();
			Where where = builder.where().eq("messageThreadId", messageThreadId);
			builder.setWhere(where);

			return dao.delete(builder.prepare());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Deletes messages whose thread is not in ids. For example, ids [t1, t2] keeps the messages of
	 * threads t1 and t2 and removes all others.
	 */
	public Integer deleteNotInThreadsIds(ArrayList<String> ids)
	{
		try
		{
			DeleteBuilder builder = dao.deleteBuilder();
			Where where = builder.where().notIn("messageThreadId", ids);

			builder.setWhere(where);

			return dao.delete(builder.prepare());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return null;
	}


}
