/*
 * Base for repositories of join rows that link Tag2 tags to another entity. Subclasses name the
 * join column for the entity id, the join table and the entity table; these names feed both the
 * builder queries and a raw SQL join. Tag ids gathered from join rows become Tag2 objects through
 * the Tag2Repository held by the ValrerenContext singleton's database manager.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract  class Tag2EntityBaseRepository extends BaseRepository {

    /**
     * Join-table column holding the Tag2 id; the raw query in findAllTag2ByCategory uses the same
     * column name.
     */
    final static private String KEY_TAG_ID = "tag_id";


    public Tag2EntityBaseRepository(DatabaseHelper dbHelper, Class entClass) {
        super(dbHelper, entClass);
    }

    /**
     * Join rows of the event that point at this tag; null on a query error.
     */
    public ArrayList<Tag2EntityInterface> findAllByTag(String appEventId, String tagId) {
        try {
            QueryBuilder<Tag2EntityInterface, String> queryBuilder = dao.queryBuilder();
            Where<Tag2EntityInterface, String> where = queryBuilder.where();
            where.eq("appEventId", appEventId);
            where.and().eq(KEY_TAG_ID, tagId);
            queryBuilder.setWhere(where);

            return (ArrayList<Tag2EntityInterface>) dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * Collects the tag id of every join row of the event and resolves them through findByIds. An
     * id repeats if several entities share a tag. Returns null when the event has no join rows, no
     * tag is found, or a query fails.
     */
    public ArrayList<Tag2> findAllTag2(String appEventId) {
        ArrayList<String> tag2Ids = new ArrayList<String>();
        try {
            QueryBuilder<Tag2EntityInterface, String> queryBuilder = dao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq("appEventId", appEventId));
            ArrayList<Tag2EntityInterface> tag2List = (ArrayList<Tag2EntityInterface>) dao.query(queryBuilder.prepare());
            for (Tag2EntityInterface s : tag2List) {
                tag2Ids.add(s.getTagId());
            }
            if (tag2Ids.size() > 0) {
                ValrerenContext valrerenContext = ValrerenContext.getInstance();
                List<Tag2> tag = valrerenContext.getDatabaseManager().getTag2Repository().findByIds(appEventId, tag2Ids, null);
                if (tag.size() > 0) {
                    return (ArrayList<Tag2>) tag;
                }
                return null;
            }
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * Distinct tags of the event that are linked to an entity in the category; null on a query or
     * close error.
     */
    public List<?> findAllTag2ByCategory(String appEventId, String categoryId) {
        try {
            Tag2Repository tag2Repository = (ValrerenContext
                    .getInstance().getDatabaseManager().getTag2Repository());
            Dao<Tag2, String> tag2Dao = tag2Repository.getDao();

            // Table and column names are formatted in; the ids are bound as arguments
            String query = String.format(
                    "select DISTINCT(t._id), t.appEventId, t.name, t.updatedAt " +
                            "FROM tag2 t LEFT JOIN %s ts ON " +
                            "t._id = ts.tag_id LEFT JOIN %s s ON ts.%s = s._id " +
                            "where s.categoryId = ? and t.appEventId = ?", getTableEntityName(), getTableName(), getFieldName());

            // categoryId and appEventId fill the two placeholders in that order. Because the WHERE
            // tests s.categoryId, rows where the joins found no entity drop out, so the LEFT JOINs
            // keep no unlinked tags.
            GenericRawResults<Tag2> rawResults =
                    tag2Dao.queryRaw(query,
                            tag2Dao.getRawRowMapper(), categoryId, appEventId);
            List<Tag2> results = rawResults.getResults();
            // Closing after getResults releases the raw result set; an IOException from the close
            // is caught together with the SQLException below.
            rawResults.close();
            return results;
        } catch (SQLException | IOException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }

    /**
     * Names each subclass supplies, in order: the join-table column holding the entity id, the
     * join table, and the entity table whose _id that column matches.
     */
    protected abstract String getFieldName();
    protected abstract String getTableEntityName();
    protected abstract String getTableName();

    /**
     * Tags linked to one entity id through the getFieldName column, resolved as in findAllTag2 and
     * with the same null cases. The raw cast leaves the element type unchecked until callers use
     * the elements.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(String appEventId, String id) {

        ArrayList<String> tag2Ids = new ArrayList<String>();
        try {
            QueryBuilder<Tag2EntityInterface, String> queryBuilder = dao.queryBuilder();
            Where<Tag2EntityInterface, String> where = queryBuilder.where();
            where.eq("appEventId", appEventId);
            where.and().eq(getFieldName(), id);
            queryBuilder.setWhere(where);
            ArrayList<Tag2EntityInterface> tag2List = (ArrayList<Tag2EntityInterface>) dao.query(queryBuilder.prepare());
            for (Tag2EntityInterface s : tag2List) {
                tag2Ids.add(s.getTagId());
            }
            if (tag2Ids.size() > 0) {
                ValrerenContext valrerenContext = ValrerenContext.getInstance();
                List<Tag2> tag = valrerenContext.getDatabaseManager().getTag2Repository().findByIds(appEventId, tag2Ids, null);
                if (tag.size() > 0) {
                    return (ArrayList) tag;
                }
                return null;
            }
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return null;
    }
}
