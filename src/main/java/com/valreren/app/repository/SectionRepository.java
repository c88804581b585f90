/*
 * Queries the sections of an event: it counts the non-public ones, fetches one by type, and finds
 * the voting-track section for a track id by scanning all of the event's sections in memory.
 */
package com.valreren.app.repository;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SectionRepository extends BaseRepository {

    ValrerenContext valrerenContext;

    public SectionRepository(DatabaseHelper dbHelper) {
        super(dbHelper, Section.class);
        valrerenContext = ValrerenContext.getInstance();
    }

    @Override
    public Section findOneById(String id) {
        return (Section) super.findOneById(id);
    }

    /**
     * Counts sections with isPublic false for the event; a query error returns 0.
     */
    public int countPrivateSections(String appEventId) {
        long count = 0;
        try {
            QueryBuilder<Section, String> queryBuilder = dao.queryBuilder();
            Where<Section, String> where = queryBuilder.where();
            where.eq("isPublic", false).and().eq("appEventId", appEventId);
            queryBuilder.setWhere(where);
            count = queryBuilder.countOf();

        } catch (SQLException e) {
            Tools.logExceptionMessage(e);
        }

        return (int) count;
    }

    /**
     * First section of this type for the event, or null when there is none or the query fails.
     * With several matches the one returned is not fixed, as no order is set.
     */
    public Section findOneByType(String type, String appEventId) {
        try {
            QueryBuilder<Section, String> queryBuilder = dao.queryBuilder();
            Where<Section, String> where = queryBuilder.where();
            where.eq("type", type).and().eq("appEventId", appEventId);

            queryBuilder.setWhere(where);
            queryBuilder.limit(1L);

            List<Section> sections = dao.query(queryBuilder.prepare());

            if (sections.size() > 0) {
                return sections.get(0);
            }

            return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The cast needs the base getAll to return an ArrayList. The type test runs first, so
     * getVotingTrackData is only called on voting_track sections. The first section whose track id
     * matches wins; otherwise the result is null.
     */
    public String findSectionIdByVotingTrack(String appEventId, String votingTrackId) {
        ArrayList<Section> list = (ArrayList<Section>) getAll(appEventId);

        for (Section section : list) {
            if (section.type.equals("voting_track") && section.getVotingTrackData().id.equals(votingTrackId)) {
                return section.id;
            }
        }

        return null;
    }
}
