/*
 * Builds a fixed list of eight public Section entries, one per section type, for use without
 * server data.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Section;

import java.util.ArrayList;

public class SectionMock {

    /**
     * List order is not position order: speakers (position 2) is added before agenda (position 1),
     * so callers that need menu order must sort by position.
     */
    public static ArrayList<Section> getSections() {
        ArrayList<Section> sections = new ArrayList<Section>();


        Section s_speakers = new Section();
        s_speakers.id = "2";
        s_speakers.name = "Ponentes";
        s_speakers.isPublic = true;
        s_speakers.type = "speakers";
        // Icon names do not always follow the type: sponsors uses "icon_type_sponsor" and maps
        // uses "icon_type_map".
        s_speakers.icon = "icon_type_speakers";
        s_speakers.position = 2;
        s_speakers.showDetail = true;
        sections.add(s_speakers);

        Section s_agenda = new Section();
        s_agenda.id = "1";
        s_agenda.name = "Agenda";
        s_agenda.isPublic = true;
        s_agenda.type = "agenda";
        s_agenda.icon = "icon_type_agenda";
        s_agenda.position = 1;
        s_agenda.showDetail = true;
        sections.add(s_agenda);

        Section s_sponsors = new Section();
        s_sponsors.id = "3";
        s_sponsors.name = "Sponsors";
        s_sponsors.isPublic = true;
        s_sponsors.type = "sponsors";
        s_sponsors.icon = "icon_type_sponsor";
        s_sponsors.position = 3;
        s_sponsors.showDetail = true;
        sections.add(s_sponsors);

        Section s_exhibitors = new Section();
        s_exhibitors.id = "4";
        s_exhibitors.name = "Exhibitors";
        s_exhibitors.isPublic = true;
        // Type strings are used exactly as written, e.g. "exhibitor" in the singular and "social
        // media" with a space, so any code matching on type must use these exact values.
        s_exhibitors.type = "exhibitor";
        s_exhibitors.icon = "icon_type_exhibitors";
        s_exhibitors.position = 4;
        s_exhibitors.showDetail = true;
        sections.add(s_exhibitors);

        Section s_social_media = new Section();
        s_social_media.id = "5";
        s_social_media.name = "Social Media";
        s_social_media.isPublic = true;
        s_social_media.type = "social media";
        s_social_media.icon = "icon_type_social_media";
        s_social_media.position = 5;
        // Social media is the only section here with showDetail false.
        s_social_media.showDetail = false;
        sections.add(s_social_media);

        Section s_maps = new Section();
        s_maps.id = "6";
        s_maps.name = "Maps";
        s_maps.isPublic = true;
        s_maps.type = "maps";
        s_maps.icon = "icon_type_map";
        s_maps.position = 6;
        s_maps.showDetail = true;
        sections.add(s_maps);

        Section s_info = new Section();
        s_info.id = "6";
        s_info.name = "Info";
        s_info.isPublic = true;
        s_info.type = "info";
        s_info.icon = "icon_type_info";
        s_info.position = 7;
        s_info.showDetail = true;
        sections.add(s_info);

        Section s_notifications = new Section();
        s_notifications.id = "6";
        s_notifications.name = "Notifications";
        s_notifications.isPublic = true;
        s_notifications.type = "notifications";
        s_notifications.icon = "icon_type_notifications";
        s_notifications.position = 8;
        s_notifications.showDetail = true;
        sections.add(s_notifications);

        return sections;
    }
}
