/*
 * Favourite repository keyed by type, itemId and appEventId. It lists one type of favourite within
 * an event, fetches the favourite for one item, or checks whether such a favourite exists.
 * Failures are logged through logExceptionMessage.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Favourite;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavouriteRepository extends BaseRepository
{
    public FavouriteRepository(DatabaseHelper db)   {
        super(db, Favourite.class);
    }
    
    /**
     * Favourites of one type within an event, or null after a logged failure.
     */
    public ArrayList<Favourite> findAllByTypeAndEvent(String type, String appEventId)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().eq("type", type).and().eq(APP_EVENT_ID_FIELD, appEventId);
            builder.setWhere(where);

            // The raw query result is cast to ArrayList to match the declared return type.
            return (ArrayList) dao.query(builder.prepare());
        }
        catch(SQLException se)
        {
            Tools.logExceptionMessage(se);
        }
        
        return null;
    }

    /**
     * First matching row under LIMIT 1, or null when the item is not a favourite or the query
     * fails.
     */
    public Favourite findOneByTypeAndItem(String type, String itemId, String appEventId)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().eq("type", type).and().eq("itemId", itemId).and().eq(APP_EVENT_ID_FIELD, appEventId);
            builder.setWhere(where);
            builder.limit(1L);

            List items = dao.query(builder.prepare());

            if (items.size() > 0)
            {
                return (Favourite) items.get(0);
            }
        }
        catch(SQLException se)
        {
            Tools.logExceptionMessage(se);
        }

        return null;
    }

    /**
     * Uses a COUNT query instead of loading rows. Any count above zero gives true, even when the
     * same item appears more than once; a failure gives false.
     */
    public boolean isFavourite(String type, String itemId, String appEventId)
    {
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().eq("type", type).and().eq("itemId", itemId).and().eq(APP_EVENT_ID_FIELD, appEventId);
            builder.setWhere(where);

            return builder.countOf() > 0;
        }
        catch(SQLException se)
        {
            Tools.logExceptionMessage(se);
        }

        return false;
    }
    
}
