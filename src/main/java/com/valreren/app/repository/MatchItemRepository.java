/*
 * MatchItem repository with one read: items chosen by id, narrowed by filters and sorted by
 * position.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.MatchItem;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchItemRepository  extends BaseRepository
{
	public MatchItemRepository(DatabaseHelper db)   {
        super(db, MatchItem.class);
    }

    /**
     * Each Filter's applyFilter appends to the same where, and the map keys are ignored. orderBy
     * and setWhere only configure the builder before prepare, so their order does not matter.
     * Returns null after a logged failure.
     */
    public List findByIds(ArrayList<String> ids, HashMap<String, Filter> filters)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().in(KEY_ID, ids);

            if (filters != null)
            {
                Set set = filters.entrySet();
                Iterator i = set.iterator();

                while (i.hasNext())
                {
                    // Map here is java.util.Map, imported for the entry type.
                    Map.Entry item = (Map.Entry) i.next();

                    Filter filter = (Filter) item.getValue();

                    filter.applyFilter(where);
                }
            }

            builder.orderBy("position", true);
            builder.setWhere(where);

            return dao.query(builder.prepare());
        }
        catch (SQLException e)
        {
            Tools.logErrorMessage(e.getMessage());
        }

        return null;
    }
	
}
