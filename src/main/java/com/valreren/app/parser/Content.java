/*
 * Container that a full sync fills before storage. data groups the event, each content list and
 * that list's Tag2 link rows. Every field starts non-null and empty, so code that fills or reads
 * it can add or iterate without null checks.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.Tag2Page;
import com.valreren.app.model.Tag2Section;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.model.Tag2Video;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "content" of a full event sync: the event and every list that installAppEvent stores.
 */
public class Content {

    /**
     * Created eagerly, so content.data is not null after construction unless something reassigns
     * it.
     */
    public Data data = new Data();

    /**
     * Plain public lists. Each content type is followed by the list of its Tag2 link rows
     * (sections with tag2Sections, speakers with tag2Speakers, and so on). Notifications, social
     * media, sponsors, surveys, categories and communications have no link list, and attendees are
     * tagged through tagAttendees instead.
     */
    public static class Data {
        /**
         * Starts as an empty AppEvent rather than null.
         */
        public AppEvent event = new AppEvent();
        /**
         * The Tag2 records that the link lists below refer to by tagId.
         */
        public ArrayList<Tag2> tags2 = new ArrayList<>();
        public ArrayList<Section> sections = new ArrayList<>();
        public ArrayList<Tag2Section> tag2Sections = new ArrayList<>();
        public ArrayList<Notification> notifications = new ArrayList<>();
        public ArrayList<Speaker> speakers = new ArrayList<>();
        public ArrayList<Tag2Speaker> tag2Speakers = new ArrayList<>();
        public ArrayList<AgendaItem> agendaItems = new ArrayList<>();
        public ArrayList<Tag2AgendaItem> tag2AgendaItems = new ArrayList<>();
        public ArrayList<Attendee> attendees = new ArrayList<>();
        public ArrayList<TagAttendee> tagAttendees = new ArrayList<>();
        /**
         * Keyed by string, so adding a second tag under an existing key replaces the first.
         */
        public HashMap<String, Tag> tags = new HashMap<>();
        public ArrayList<Document> documents = new ArrayList<>();
        public ArrayList<Tag2Document> tag2Documents = new ArrayList<>();
        /**
         * The app's own Map model, written out in full; java.util.HashMap is the only map type
         * imported here.
         */
        public ArrayList<com.valreren.app.model.Map> maps = new ArrayList<>();
        public ArrayList<Tag2Map> tag2Maps = new ArrayList<>();
        public ArrayList<Page> pages = new ArrayList<>();
        public ArrayList<Tag2Page> tag2Pages = new ArrayList<>();
        public ArrayList<SocialMedia> socialMedias = new ArrayList<>();
        public ArrayList<Sponsor> sponsors = new ArrayList<>();
        public ArrayList<Survey> surveys = new ArrayList<>();
        public ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        public ArrayList<Tag2Exhibitor> tag2Exhibitors = new ArrayList<>();
        public ArrayList<Video> videos = new ArrayList<>();
        public ArrayList<Tag2Video> tag2Videos = new ArrayList<>();
        public ArrayList<GenericItem> genericItems = new ArrayList<>();
        public ArrayList<Tag2GenericItem> tag2GenericItems = new ArrayList<>();
        public ArrayList<Category> categories = new ArrayList<>();
        public ArrayList<Communication> communications = new ArrayList<>();
    }
}
