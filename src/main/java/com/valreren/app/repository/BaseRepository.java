/*
 * Generic ORMLite data access that each entity repository extends. The constructor looks up one
 * Dao for the given entity class from the DatabaseHelper, and the queries, inserts, updates and
 * deletes below all run through that Dao. Many reads narrow rows to one event by the appEventId
 * column, then apply each Filter in a map to the same Where before the statement is prepared.
 * Subclasses add ordering through the getAllByFilterCustomPost hook, and create and update first
 * let SearchableInterface entities refresh their search field. SQLExceptions are logged and turned
 * into null, 0 or no-op results instead of being thrown.
 */
package com.valreren.app.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.SearchableInterface;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseRepository<T>
{
	/**
	 * Implemented by entities that carry a list of tag strings; the tag aggregation methods below
	 * cast every row to this type.
	 */
	public interface TagInterface
	{
		ArrayList<String> getTagsObject();
	}

	public static final String	KEY_ID				= "_id";

	public static final String	KEY_TAGS			= "tags";
	public static final String	APP_EVENT_ID_FIELD	= "appEventId";
	public static final String	CATEGORY_ID_FIELD	= "categoryId";

	/**
	 * Raw Dao for clazz, looked up once in the constructor; it stays null if that lookup throws.
	 */
	Dao dao;
	Class clazz;
	/**
	 * Source of the writable SQLiteDatabase used by the transaction methods and of the connection
	 * source used by dropTable.
	 */
	protected DatabaseHelper	db;

	@SuppressWarnings("unchecked")
	public BaseRepository(DatabaseHelper db, Class clazz)
	{
		try
		{
			this.db = db;
			this.clazz = clazz;
			this.dao = db.getDao(clazz);
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
	}
	
	/**
	 * Lets a SearchableInterface entity recompute its search column just before it is written;
	 * other entities pass through untouched. Only create and update call it.
	 */
	private void hookSearch(Object entity)
	{
		if (entity instanceof SearchableInterface)
		{
			SearchableInterface entitySearch = (SearchableInterface)entity;

			entitySearch.setSearchField();
		}
	}

	/**
	 * The transaction methods work on the helper's SQLiteDatabase directly, not through the Dao.
	 * Each beginTransaction needs a matching endTransaction, and the work commits only if
	 * setTransactionSuccessful was called between them.
	 */
	public void beginTransaction()
	{
		getDB().beginTransaction();
	}

	public void setTransactionSuccessful()
	{
		getDB().setTransactionSuccessful();
	}

	public void endTransaction()
	{
		getDB().endTransaction();
	}

	/**
	 * Inside a transaction begun above, briefly ends it so other threads can use the database,
	 * then starts a new one.
	 */
	public void yieldIfContendedSafely()
	{
		getDB().yieldIfContendedSafely();
	}

	/**
	 * Each call asks the helper for its writable database; the method is synchronized on this
	 * repository.
	 */
	public synchronized SQLiteDatabase getDB()
	{
		return db.getWritableDatabase();
	}
	
	/**
	 * COUNT over the whole table with no appEventId condition; a failure also yields 0, so it
	 * looks the same as an empty table.
	 */
	public long count()
	{
		try
		{
			return this.dao.queryBuilder().countOf();
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
		
		return 0;
	}

	/**
	 * Returns the row count ORMLite reports for the insert, or 0 when the insert throws.
	 */
	public int create(Object entity)
	{
		try
		{
			hookSearch(entity);
			
			return dao.create(entity);
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return 0;
	}

	/**
	 * Empty hook that getAllByFilter(appEventId, filters) calls after the where is set and before
	 * prepare; CategoryRepository and GenericItemRepository override it to add ordering.
	 */
	protected void getAllByFilterCustomPost(QueryBuilder builder)
	{
		
	}

	/**
	 * Starts from a condition that _id is not null so each filter can append to an existing Where.
	 * Unlike the appEventId variants, each Filter receives both builder and where. Map keys are
	 * ignored; values are applied in HashMap iteration order.
	 */
	public List<?> getAllByFilter(HashMap<String, Filter> filters)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where().isNotNull(KEY_ID);

			if (filters != null)
			{
				Set set = filters.entrySet();
				Iterator i = set.iterator();

				while (i.hasNext())
				{
					Map.Entry item = (Map.Entry) i.next();

					Filter filter = (Filter) item.getValue();

					filter.applyFilter(builder, where);
				}
			}

			builder.setWhere(where);

			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Same event and filter narrowing as getAllByFilter(appEventId, filters), without the post
	 * hook. It returns the Android Cursor behind ORMLite's iterator instead of mapped objects, and
	 * the caller closes that cursor when done.
	 */
	public Cursor getAllByFilterCursor(String appEventId, HashMap<String, Filter> filters)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where().eq(APP_EVENT_ID_FIELD, appEventId);

			if (filters != null)
			{
				Set set = filters.entrySet();
				Iterator i = set.iterator();

				while (i.hasNext())
				{
					Map.Entry item = (Map.Entry) i.next();

					Filter filter = (Filter) item.getValue();
					filter.applyFilter(where);
				}
			}

			builder.setWhere(where);

			final CloseableIterator iterator = dao.iterator(builder.prepare());

			AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();

			return results.getRawCursor();
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Rows of one event narrowed by every filter in the map, with each Filter appending to the
	 * shared where. The builder then passes through getAllByFilterCustomPost so subclasses can add
	 * ordering before the query runs.
	 */
	public List<?> getAllByFilter(String appEventId, HashMap<String, Filter> filters)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where().eq(APP_EVENT_ID_FIELD, appEventId);

			if (filters != null)
			{
				Set set = filters.entrySet();
				Iterator i = set.iterator();

				while (i.hasNext())
				{
					Map.Entry item = (Map.Entry) i.next();

					Filter filter = (Filter) item.getValue();
					filter.applyFilter(where);
				}
			}

			builder.setWhere(where);
			
			this.getAllByFilterCustomPost(builder);

			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}
	
	/**
	 * Delegates to getAllTags(), which reads every row of the table; appEventId is not passed on.
	 */
	public List<?> getAllTagsForFilter(String appEventId)
	{
		return getAllTags();
	}

	/**
	 * Delegates to getAllTags(appEventId); categoryTagText is not passed on.
	 */
	public List<?> getAllTagsForFilter(String appEventId, String categoryTagText)
	{
		return getAllTags(appEventId);
	}

	/**
	 * Collects distinct tags over the event's rows, casting each row to TagInterface. The HashSet
	 * drops duplicates, so the returned list has no set order. For example, rows tagged [a, b] and
	 * [b, c] give a, b and c once each.
	 */
	public List<?> getAllTags(String appEventId)
	{
		List<?> itemsList = this.getAll(appEventId);

		Set tagsSet = new HashSet();

		for (Object item : itemsList)
		{
			TagInterface entity = (TagInterface) item;

			List<String> tags = entity.getTagsObject();

			for (String tag : tags)
			{
				tagsSet.add(tag);
			}
		}

		return new ArrayList(tagsSet);
	}
	
	/**
	 * Same distinct-tag collection as above, but over every row in the table.
	 */
	public List<?> getAllTags()
	{
		List<?> itemsList = this.getAll();

		Set tagsSet = new HashSet();

		for (Object item : itemsList)
		{
			TagInterface entity = (TagInterface) item;

			List<String> tags = entity.getTagsObject();

			for (String tag : tags)
			{
				tagsSet.add(tag);
			}
		}

		return new ArrayList(tagsSet);
	}


	/**
	 * Same distinct-tag collection, limited to the rows getAllByCategory returns.
	 */
	public List<?> getAllTagsByCategory(String appEventId, String categoryTagText)
	{
		List<?> itemsList = this.getAllByCategory(appEventId, categoryTagText);

		Set tagsSet = new HashSet();

		for (Object item : itemsList)
		{
			TagInterface entity = (TagInterface) item;

			List<String> tags = entity.getTagsObject();

			for (String tag : tags)
			{
				tagsSet.add(tag);
			}
		}

		return new ArrayList(tagsSet);
	}

	/**
	 * Rows whose appEventId and categoryId both match; categoryTagText is compared against the
	 * categoryId column.
	 */
	public List<?> getAllByCategory(String appEventId, String categoryTagText)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			
			Where where  = builder.where().eq(APP_EVENT_ID_FIELD, appEventId);		    
			builder.setWhere(where.and().eq(CATEGORY_ID_FIELD, categoryTagText));
			
			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Rows whose appEventId column is NULL, that is, rows not tied to any event.
	 */
	public List<?> getAllWithOutEvent()
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			Where where = builder.where().isNull(APP_EVENT_ID_FIELD); 
			builder.setWhere(where);
			
			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
	
	/**
	 * LIMIT 1 with no ordering, so which row comes back depends on the database; null when the
	 * table is empty or on failure.
	 */
	public Object findOne()
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();

			builder.limit(1L);

			List items = dao.query(builder.prepare());

			Object item = (items.size() != 0) ? dao.query(builder.prepare()).get(0) : null;

			return item;
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Every row of the table, or null after a logged failure.
	 */
	public List<?> getAll()
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();

			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}
	
	public List<?> getAll(String appEventId)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			
			Where where  = builder.where().eq(APP_EVENT_ID_FIELD, appEventId);
			
			builder.setWhere(where);

			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}
	
	/**
	 * Matches _id against the given string with LIMIT 1; null when nothing matches or the query
	 * throws.
	 */
	public Object findOneById(String id)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			
			Where where = builder.where().eq(KEY_ID, id);
			builder.setWhere(where);
			
			builder.limit(1L);
			
			List items = dao.query(builder.prepare());
			
			if (items.size() > 0)
			{
				return items.get(0);				
			}

		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Rows of one event whose _id appears in ids, further narrowed by each filter in the map.
	 */
	public List findByIds(String appEventId, ArrayList<String> ids, HashMap<String, Filter> filters)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			
			Where where  = builder.where().eq(APP_EVENT_ID_FIELD, appEventId).and().in(KEY_ID, ids);
			
			if (filters != null)
			{
				Set set = filters.entrySet();
				Iterator i = set.iterator();

				while (i.hasNext())
				{
					Map.Entry item = (Map.Entry) i.next();

					Filter filter = (Filter) item.getValue();
					filter.applyFilter(where);
				}
			}
			
			builder.setWhere(where);

			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Updates the stored row matching the entity's id after refreshing its search field.
	 */
	public void update(Object entity)
	{
		try
		{
			hookSearch(entity);
			
			dao.update(entity);
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
	}

	public void delete(Object entity)
	{
		try
		{
			dao.delete(entity);
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
	}

	/**
	 * Unconditional DELETE of every row, keeping the table. Returns the removed count, or null on
	 * failure, so callers must check for null before unboxing.
	 */
	public Integer deleteAll()
	{
		try
		{
			DeleteBuilder builder = dao.deleteBuilder();

			return dao.delete(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}
	
	/**
	 * Deletes the rows whose appEventId equals event.id and returns how many were removed, or null
	 * on failure.
	 */
	public Integer deleteByAppEvent(AppEvent event)
	{
		try
		{
			DeleteBuilder builder = dao.deleteBuilder();
			Where where = builder.where().eq(APP_EVENT_ID_FIELD, event.id);
			builder.setWhere(where);
			return dao.delete(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

	/**
	 * Drops the entity's table with ignoreErrors set, so ORMLite swallows errors from the drop;
	 * the Dao keeps pointing at the table name afterwards.
	 */
	public void dropTable()
	{
		try
		{
			TableUtils.dropTable(db.getConnectionSource(), clazz, true);
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
	}

	/**
	 * Exposes the raw Dao for queries the methods here do not cover.
	 */
	public Dao getDao()
	{
		return dao;
	}

	/**
	 * Keeps only the listed ids and deletes every other row, across all events, because no
	 * appEventId condition applies. For example, ids [1, 3] over rows 1, 2 and 3 removes row 2.
	 */
	public Integer deleteNotInIds(ArrayList<String> ids)
	{
		try
		{
			DeleteBuilder builder = dao.deleteBuilder();
			Where where = builder.where().notIn(KEY_ID, ids);

			builder.setWhere(where);

			return dao.delete(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

}
