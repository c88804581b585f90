/*
 * Map repository that adds typed overrides of inherited lookups and fetches maps by a list of ids.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Map;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MapRepository extends BaseRepository
{
    public MapRepository(DatabaseHelper db)   {
        super(db, Map.class);
    }

	@Override
	public List<Map> getAll(String appEventId)
	{
		return (List<Map>) super.getAll(appEventId);
	}
	
	@Override
	public Map findOneById(String id)
	{
		return (Map) super.findOneById(id);
	}

    /**
     * Rows whose _id is one of the given ids, with no appEventId condition. Failures print a stack
     * trace and return null.
     */
    public List findByIds(ArrayList<String> exitsMaps)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().in(KEY_ID, exitsMaps);
            builder.setWhere(where);

            return dao.query(builder.prepare());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
