/*
 * Category repository that orders filtered listings by title. It adds two section-scoped lookups:
 * top-level categories, whose parent is NULL, and level-2 categories, which have a parent.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CategoryRepository extends BaseRepository
{
    public CategoryRepository(DatabaseHelper db)   {
        super(db, Category.class);
    }

    /**
     * Sorts getAllByFilter(appEventId, filters) results by title, ascending.
     */
    @Override
    protected void getAllByFilterCustomPost(QueryBuilder builder) {
        builder.orderBy("title", true);
    }
    
	/**
	 * First top-level category of a section within an event. LIMIT 1 without ordering leaves the
	 * choice among several matches to the database. Returns null when none match or on failure.
	 */
	public Category findFirstCategory(String appEventId, Section section)
	{
        try
        {
            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where().eq(APP_EVENT_ID_FIELD, appEventId);
            where.and().isNull("parent");
            where.and().eq("sectionId", section.id);
            
            builder.setWhere(where);
            builder.limit(1L);

            List items = dao.query(builder.prepare());

            if (items.size() > 0)
            {
                return (Category) items.get(0);
            }

        }
        catch (SQLException e)
        {
            Tools.logErrorMessage(e.getMessage());
        }

		return null;
	}

	/**
	 * Level-2 child categories of a section for one event, sorted by title. Each where.and() call
	 * appends to the same Where, so all four conditions must hold.
	 */
	public List getCategoriesBySection(AppEvent event, Section section)
	{
		try
		{
			QueryBuilder builder = dao.queryBuilder();

			Where where = builder.where().eq(APP_EVENT_ID_FIELD, event.id);
			
			where.and().isNotNull("parent");
			where.and().eq("sectionId", section.id);
			where.and().eq("level", 2);

			builder.setWhere(where);

			builder.orderBy("title", true);

			return dao.query(builder.prepare());
		}
		catch (SQLException e)
		{
			Tools.logErrorMessage(e.getMessage());
		}

		return null;
	}

}
