/*
 * Links Tag2 tags to generic items by supplying the column and table names the base queries need,
 * and narrows the item tags to a section's own tag list.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2GenericItem;

import java.util.ArrayList;
import java.util.List;

public class Tag2GenericItemRepository extends Tag2EntityBaseRepository {
    public Tag2GenericItemRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2GenericItem.class);
    }

    /**
     * If the section has tags, returns each section tag whose id matches an item tag, once only by
     * equals. With item tags {A,B} and section tags {B,C}, the result is the section's B. If the
     * section has no tags, returns all item tags. Returns null when the items have no tags.
     */
    public List<?> findAllTag2(Section s, String appEventId) {
        ArrayList<Tag2> list = super.findAllTag2(appEventId);
        if(list == null) return null;
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> categories = ValrerenContext.getInstance().getDatabaseManager().getTag2SectionRepository().getTags(appEventId, s.id);
        ArrayList<Object> list2 = new ArrayList<Object>();
        for (Tag2 t : list) {
            if (categories != null) {
                for (TagMenuAdapter.TagMenuAdapterInterface c : categories) {
                    if ((c.getId().equals(t.getId()))) {
                        // Do not insert 2 times same tag/category
                        if (!list2.contains(c)) {
                            list2.add(c);
                        }
                    }
                }
            } else {
                list2.add(t);
            }
        }
        return list2;
    }

    @Override
    protected String getFieldName() {
        return "generic_item_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2genericitem";
    }

    @Override
    protected String getTableName() {
        return "genericitem";
    }
}
