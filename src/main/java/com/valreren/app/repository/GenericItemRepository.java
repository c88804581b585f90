/*
 * GenericItem repository that orders filtered listings by position and lets a section limit which
 * tags are offered for filtering.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Section;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenericItemRepository extends BaseRepository
{
    public GenericItemRepository(DatabaseHelper db)   {
        super(db, GenericItem.class);
    }

    @Override
    public GenericItem findOneById(String id) {
        return (GenericItem) super.findOneById(id);
    }

	@Override
    protected void getAllByFilterCustomPost(QueryBuilder builder) {
        builder.orderBy("position", true);
    }

	/**
	 * A section with no tags falls back to the base tag listing for the event. Otherwise only item
	 * tags that also appear on the section are returned. For example, section tags [x, y] and item
	 * tags [y, z] give just y.
	 */
	public List<?> getAllTagsForFilter(Section section, String appEventId, String categoryTagText)
	{
		if (section.getTagsObject().size() == 0)
		{
			return super.getAllTagsForFilter(appEventId, categoryTagText);
		}
		else
		{
            ArrayList list = this.getAllTags(section, appEventId);
            return list;
		}
	}

	/**
	 * Linear scan using equals, so the match is exact and case-sensitive.
	 */
	private boolean isTagInSection(Section section, String tag)
	{
		List sectionTags = section.getTagsObject();

		for (Object item : sectionTags)
		{
			String sectionTag = (String) item;

			if (sectionTag.equals(tag))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Distinct tags of the event's items, kept only when the section lists them; the HashSet means
	 * the result has no set order.
	 */
	public ArrayList<?> getAllTags(Section section, String appEventId)
	{
		List<?> itemsList = this.getAll(appEventId);

		Set tagsSet = new HashSet();

		for (Object item : itemsList)
		{
			TagInterface entity = (TagInterface) item;

			List<String> tags = entity.getTagsObject();

			for (String tag : tags)
			{
				if (isTagInSection(section, tag) == true)
				{
					tagsSet.add(tag);
				}
			}
		}

		return new ArrayList(tagsSet);
	}


}
