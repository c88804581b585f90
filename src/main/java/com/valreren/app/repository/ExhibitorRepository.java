/*
 * Exhibitor repository that casts several inherited results to Exhibitor types. It also finds the
 * exhibitors placed on a given map by matching that map's id inside their mapDocument column.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Map;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExhibitorRepository extends BaseRepository<Exhibitor>
{
	public ExhibitorRepository(DatabaseHelper db)   {
        super(db, Exhibitor.class);
    }

	@Override
	public Exhibitor findOneById(String id)
	{
		return (Exhibitor) super.findOneById(id);
	}
	
	@Override
	public List<Exhibitor> getAll(String appEventId)
	{
		return (List<Exhibitor>) super.getAll(appEventId);
	}

	/**
	 * If the base query fails, its null result passes through the cast and is returned as null.
	 */
	@Override
	public ArrayList<Exhibitor> getAllByFilter(String appEventId, HashMap<String, Filter> filters)
	{
		return (ArrayList<Exhibitor>) super.getAllByFilter(appEventId, filters);
	}

    /**
     * Exhibitors of one event whose mapDocument text contains the map's id entry. Failures print a
     * stack trace and return null.
     */
    public List findByMap(Map prevMap, String appEventId)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();
            // Matches the map's "id" entry in the mapDocument JSON, so a map id of "1" does not
            // also match a document holding "12".
            Where where = builder.where().like("mapDocument", "%\"id\":\"" + prevMap.id + "\"%").and().eq(APP_EVENT_ID_FIELD, appEventId);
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
