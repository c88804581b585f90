/*
 * Communication repository with two reads scoped to an event and a section: a category listing
 * built with the query builder, and a free-text search built as raw SQL.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CommunicationRepository extends BaseRepository
{
    public CommunicationRepository(DatabaseHelper db)   {
        super(db, Communication.class);
    }

    /**
     * Returned as Object, this is the list of the event's communications whose category and
     * section columns match, sorted by title ascending, or null after a logged failure.
     */
    public Object findAllByCategory(String category, Section section, AppEvent event)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();
			
		    Where where = builder.where().eq(APP_EVENT_ID_FIELD, event.id);
		    where.and().eq("category", category);
		    where.and().eq("section", section.id);
		    builder.setWhere(where);
		    builder.orderBy("title", true);

		    List items = dao.query(builder.prepare());
		    
		    return items;
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}
		return null;
	}
    
    /**
     * Wraps term as %term% so LIKE matches it anywhere in the title or subtitle. section.id is
     * turned into a String because queryRaw takes string arguments, and the Dao's raw row mapper
     * maps the rows back into entity objects.
     */
    public List search(String appEventId, Section section, String term)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            // values are bound as arguments instead of being concatenated into the SQL
            String query = "select * from Communication where appEventId=? and section=? and (title like ? or + subtitle like ?)";
            // For example, the term expo becomes %expo%, which matches expo at the start, middle
            // or end of a title.
            String pattern = "%" + term + "%";

            return dao.queryRaw(query, dao.getRawRowMapper(), appEventId, String.valueOf(section.id), pattern, pattern).getResults();
        }
        catch (SQLException e)
        {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

}
