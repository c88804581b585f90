/*
 * Binds the tag join base repository to Tag2AgendaItem rows and answers its three name hooks with
 * fixed agenda item strings.
 */
package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2AgendaItem;

/**
 * Tag join repository for agenda items.
 */
public class Tag2AgendaItemRepository extends Tag2EntityBaseRepository {
    public Tag2AgendaItemRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Tag2AgendaItem.class);
    }

    /**
     * Each hook returns a constant, so every instance reports the same agenda item field, join
     * table and table names.
     */
    @Override
    protected String getFieldName() {
        return "agendaitem_id";
    }

    @Override
    protected String getTableEntityName() {
        return "tag2agendaitem";
    }

    @Override
    protected String getTableName() {
        return "agendaitem";
    }
}
