package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.Tag2EntityBaseRepository;
import com.valreren.app.repository.Tag2EntityInterface;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Keeps the items that carry a tag (or any of several tags) in the current event, found through
 * the item kind's tag link table.
 */
public class Tag2Filter extends Filter {

    private Tag2EntityBaseRepository repository;
    private ArrayList<String> tagIds = new ArrayList<String>();

    public Tag2Filter(Tag2EntityBaseRepository repository, String tagId) {
        this.repository = repository;
        this.tagIds.add(tagId);
    }

    public Tag2Filter(Tag2EntityBaseRepository repository, ArrayList<String> tagIds) {
        this.repository = repository;
        this.tagIds.addAll(tagIds);
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        String appEventId = ValrerenContext.getInstance().getCurrentAppEvent().id;
        ArrayList<String> itemIds = new ArrayList<String>();
        for (String tagId : tagIds) {
            ArrayList<Tag2EntityInterface> links = repository.findAllByTag(appEventId, tagId);
            if (links != null) {
                for (Tag2EntityInterface link : links) {
                    itemIds.add(link.getItemId());
                }
            }
        }
        where.and().in(BaseRepository.KEY_ID, itemIds);
    }

    /**
     * The tag id (the first one when several are held).
     */
    @Override
    public String getValue() {
        return tagIds.isEmpty() ? null : tagIds.get(0);
    }
}
