/*
 * Checks the local database layer without opening any screens. Before each test, syncEvent parses
 * the SYNC JSON with SyncParser2, stores its event, runs installAppEvent on a fresh app, and makes
 * that event current. Each test then reads the stored data back through repositories and managers
 * of the shared ValrerenContext, which closeApp resets after every test. SYNC holds three
 * sections, two speakers, three agenda items over two days, two attendees, two surveys, two
 * generic items and one category. Its survey and event dates are built from NOW, so their open or
 * closed state holds on any run day.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.MyAgendaFilter;
import com.valreren.app.filter.QuestionsToSpeakerFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.next.app.section.meetings.list.MeetingsValrerenActivity;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local database as the sync fills it (SyncParser2 → installAppEvent) and as the lists read it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    static final long DAY1 = 1767268800L; // 2026-01-01 12:00 UTC
    /**
     * Seconds since the epoch, the unit of every date in SYNC. It is evaluated once when the class
     * loads, so all tests share it.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /**
     * Written with single quotes and then turned into double quotes by replace, so no value may
     * contain an apostrophe. Agenda a1 runs DAY1 to DAY1+3600, a2 the next hour, and a3 a day
     * later. Survey q1 spans NOW-3600 to NOW+3600 and so is open, while q2 ended at NOW-3600.
     */
    static final String SYNC = ("{'status':{'code':200},'content':{'data':{"
            + "'event':{'id':'dl1','name':'Data day','version':3,'date_from':" + (NOW - 86400) + ",'date_to':" + (NOW + 86400) + ",'timezone':'UTC','tags':[]},"
            + "'tag':[{'id':'t1','name':'Tech','updated_at':1},{'id':'t2','name':'Health','updated_at':1}],"
            + "'section':[{'id':'s1','name':'Agenda','public':true,'type':'agenda','position':1,'icon':'icon_type_agenda','tags':[]},"
            + "{'id':'s2','name':'Discover','public':false,'type':'generic_section','position':2,'icon':'icon_type_generic',"
            + "'tags':[{'id':'t1','name':'Tech'}]},"
            + "{'id':'s3','name':'Vote','public':true,'type':'voting_track','position':3,'icon':'icon_type_voting_track','tags':[],"
            + "'data':{'id':'v1','name':'Vote','url':'http://localhost/v1'}}],"
            + "'speaker':[{'id':'p1','name':'Laura Mart\u00edn','title':'Scientist','position':1,'tags':[{'id':'t1','name':'Tech'}]},"
            + "{'id':'p2','name':'Marc','position':2,'tags':[]}],"
            + "'agenda':[{'id':'a1','title':'Keynote','date_from':" + DAY1 + ",'date_to':" + (DAY1 + 3600) + ",'has_questions':true,"
            + "'category':{'id':'c1'},'tags':[{'id':'t1','name':'Tech'}]},"
            + "{'id':'a2','title':'Workshop','date_from':" + (DAY1 + 3600) + ",'date_to':" + (DAY1 + 7200) + ",'tags':[{'id':'t2','name':'Health'}]},"
            + "{'id':'a3','title':'Dinner','date_from':" + (DAY1 + 86400) + ",'date_to':" + (DAY1 + 90000) + ",'tags':[]}],"
            + "'attendee':[{'id':'u1','name':'Ana','company':'ACME','updated_at':100,'tags':[{'id':'g1','name':'VIP'}]},"
            + "{'id':'u2','name':'Ben','updated_at':200,'tags':[]}],"
            + "'survey':[{'id':'q1','name':'Open','date_from':" + (NOW - 3600) + ",'date_to':" + (NOW + 3600) + ",'position':1,'questions':[]},"
            + "{'id':'q2','name':'Closed','date_from':" + (NOW - 7200) + ",'date_to':" + (NOW - 3600) + ",'position':2,'questions':[]}],"
            + "'generic_item':[{'id':'i1','title':'Tour','item_type':'generic_item_link','url':'http://localhost/t','position':1,"
            + "'tags':[{'id':'t1','name':'Tech'}]},{'id':'i2','title':'Bar','item_type':'generic_item_link','url':'http://localhost/b',"
            + "'position':2,'tags':[{'id':'t2','name':'Health'}]}],"
            + "'category':[{'id':'c1','title':'Talks','color':'#ff0000','section':{'id':'s1'},'level':1}]"
            + "}}}").replace('\'', '"');

    /**
     * All three are set anew by syncEvent before each test.
     */
    ValrerenContext context;
    DatabaseManager db;
    AppEvent event;

    /** With an app opened (its private config set, as DownloadAppTask does), stores the event as its sync does. */
    @Before
    public void syncEvent() throws Exception {
        // freshApp comes from StartJobsTest. The private config, global mode and App are set
        // before the database manager is fetched and used below.
        context = StartJobsTest.freshApp();
        PrivateAppConfig config = new PrivateAppConfig();
        config.setAPP_NAME("datalayer");
        context.setPrivateAppConfig(config);
        context.setGlobalMode(false);
        App app = new App();
        app.id = "datalayer";
        context.setApp(app);
        db = context.getDatabaseManager();
        // Gson reads the JSON into a raw Map, where numbers become doubles. SyncParser2 turns that
        // Map into typed content, whose event is the event object of the JSON.
        SyncParser2 parsed = new SyncParser2(new Gson().fromJson(SYNC, Map.class));
        event = parsed.content.data.event;
        // If an event with id dl1 is already stored, it is uninstalled first, so create and
        // install start from no rows for it.
        if (db.getAppEventRepository().findOneById(event.id) != null) {
            context.getAppEventManager().uninstallAppEvent(event);
        }
        db.getAppEventRepository().create(event);
        SyncParser parser = new SyncParser();
        // installAppEvent takes a SyncParser, so SyncParser2's parsed content is assigned into a
        // plain SyncParser.
        parser.content = parsed.content;
        context.getAppEventManager().installAppEvent(parser, true, null);
        // Made current only after its rows are installed.
        context.setCurrentAppEvent(event);
    }

    /** Leaves the app as DownloadAppTask does, releasing the shared database helper for the next test. */
    @After
    public void closeApp() {
        context.doResetContext();
    }

    @Test
    public void syncedEventIsReadBackAndUninstalled() {
        // s1, s2 and s3 are stored, and only s2 has public false, so exactly one private section
        // is counted.
        assertEquals(3, db.getSectionRepository().getAll("dl1").size());
        assertEquals("Vote", context.getSectionManager().getTitleByType("voting_track"));
        assertEquals(1, db.getSectionRepository().countPrivateSections("dl1"));
        Section vote = db.getSectionRepository().findOneByType("voting_track", "dl1");
        // The voting_track section keeps its data object, which is read back with its url.
        assertEquals("http://localhost/v1", vote.getVotingTrackData().url);
        // Speaker p1's only tag is t1, named Tech.
        assertEquals("Tech", db.getTag2SpeakerRepository().getTags("dl1", "p1").get(0).getName());

        // the generic section lists only its own tags (t1), not every tag its items carry
        Section discover = db.getSectionRepository().findOneByType("generic_section", "dl1");
        // findAllTag2 returns menu entries, read through TagMenuAdapterInterface. Tag t2, carried
        // by item i2, must not appear among them.
        List<?> tags = db.getTag2GenericItemRepository().findAllTag2(discover, "dl1");
        assertEquals(1, tags.size());
        assertEquals("t1", ((TagMenuAdapter.TagMenuAdapterInterface) tags.get(0)).getId());

        // attendees: linked to the event, tagged, and the newest one gives the sync date
        assertNotNull(db.getAttendeeEventRepository().findByAttendeeAndAppEvent(event, "u1"));
        assertEquals("VIP", db.getTagAttendeeRepository().getTags(event, "u1").get(0).getName());
        // u1 has updated_at 100 and u2 has 200. The larger one in seconds, times 1000, gives new
        // Date(200000).
        assertEquals(new Date(200000), context.getAttendeeManager().findLastUpdatedAtDate(event));
        // c1 is the only category and belongs to section s1, so it is the first category found,
        // titled Talks.
        assertEquals("Talks", db.getCategoryRepository().findFirstCategory("dl1", db.getSectionRepository().findOneById("s1")).title);

        // Uninstalling must remove the event's sections and agenda tag links as well as the event
        // row itself.
        context.getAppEventManager().uninstallAppEvent(event);
        assertEquals(0, db.getSectionRepository().getAll("dl1").size());
        assertEquals(0, db.getTag2AgendaItemRepository().getAll("dl1").size());
        assertNull(db.getAppEventRepository().findOneById("dl1"));
    }

    @Test
    public void filtersNarrowTheLists() {
        // Only a1 carries tag t1; a2 has t2 and a3 has none.
        assertEquals(List.of("a1"), agendaIds(new Tag2Filter(db.getTag2AgendaItemRepository(), "t1")));
        // a1 is the only item with category c1, and also the only one with has_questions true.
        assertEquals(List.of("a1"), agendaIds(new CategoryFilter("c1")));
        assertEquals(List.of("a1"), agendaIds(new QuestionsToSpeakerFilter()));
        // No favourites exist after the sync, so MyAgendaFilter matches nothing until a2 is
        // toggled into the favourites for dl1.
        assertEquals(List.of(), agendaIds(new MyAgendaFilter()));
        context.getFavouriteManager().toggleFavourite("a2", "agenda_item", "dl1");
        assertEquals(List.of("a2"), agendaIds(new MyAgendaFilter()));

        HashMap<String, Filter> search = new HashMap<>();
        // The query martin has no accent, yet it must match p1, Laura Martín, and not Marc.
        search.put("q", new SearchFilter("martin"));
        List<?> speakers = db.getSpeakerRepository().getAllByFilter("dl1", search);
        assertEquals(1, speakers.size());
        assertEquals("p1", ((Speaker) speakers.get(0)).id);

        // only the survey open now counts as pending
        assertEquals(1, context.getSurveyManager().getNbSurveyNotSent(event));
    }

    @Test
    public void agendaGroupsInDaysAndHours() {
        // groupInDays turns the three items into 8 rows: day header, hour header, a1, hour header,
        // a2, day header, hour header, a3. a1 and a2 start an hour apart on DAY1, and a3 starts a
        // day later.
        List<DatableComparator> rows = context.getAgendaItemManager().groupInDays(db.getAgendaRepository().getAll("dl1"));
        assertEquals(8, rows.size());
        assertTrue(rows.get(0) instanceof AgendaDayHeader);
        assertTrue(rows.get(1) instanceof AgendaHourHeader);
        assertEquals("a1", ((AgendaItem) rows.get(2)).id);
        assertTrue(rows.get(3) instanceof AgendaHourHeader);
        assertTrue(rows.get(5) instanceof AgendaDayHeader);
    }

    @Test
    public void sectionTypesOpenTheirScreens() {
        // Holds ten pairs, the most Map.of accepts. The remaining types are checked one by one
        // after the loop.
        Map<String, Class<?>> screens = Map.of("home", HomeActivity.class, "agenda", AgendaListActivity.class,
                "exhibitor", ExhibitorsListActivity.class, "attendees", AttendeeListActivity.class,
                "social media", SocialMediaListActivity.class, "global_notifications", GlobalNotificationListActivity.class,
                "generic_section", GenericItemListActivity.class, "voting_track", VotingTrackActivity.class,
                "comments_wall", CommentChannelActivity.class, "meetings_valreren", MeetingsValrerenActivity.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            Section section = new Section();
            section.type = screen.getKey();
            // The type is passed as the assertion message, so a failure names the section type
            // that went wrong.
            assertEquals(screen.getKey(), screen.getValue(), section.getActivityByType());
        }
        // One Section is reused by changing its type. The unknown type must map to no activity at
        // all (null).
        Section gallery = new Section();
        gallery.type = "gallery";
        assertEquals(GalleryActivity2.class, gallery.getActivityByType());
        gallery.type = "communication";
        assertEquals(CommunicationActivity.class, gallery.getActivityByType());
        gallery.type = "unknown";
        assertNull(gallery.getActivityByType());
    }

    /**
     * Wraps the filter in a one-entry map under key f, because getAllByFilter takes a map of
     * filters. The ids are sorted so that comparing them with List.of does not depend on the
     * repository's order.
     */
    private List<String> agendaIds(Filter filter) {
        HashMap<String, Filter> filters = new HashMap<>();
        filters.put("f", filter);
        List<String> ids = new ArrayList<>();
        for (AgendaItem item : db.getAgendaRepository().getAllByFilter("dl1", filters)) {
            ids.add(item.id);
        }
        java.util.Collections.sort(ids);
        return ids;
    }
}
