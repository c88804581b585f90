/*
 * Tests the access gate, the day strip, the navigation drawer and list search by starting the real
 * screens under Robolectric and checking which activity starts or finishes and what the lists
 * hold. The gate tests look at the next started intent: a guest in a private app and an app with
 * its own password are each turned away before the screen stays open. The list tests idle the main
 * looper before reading adapters, because filtering and regrouping post their results there.
 */
package com.valreren.app;

import static com.valreren.app.AgendaJobsTest.installDemo;
import static com.valreren.app.AgendaJobsTest.tile;
import static com.valreren.app.StartJobsTest.follow;
import static com.valreren.app.StartJobsTest.installApp;
import static com.valreren.app.StartJobsTest.login;
import static com.valreren.app.StartJobsTest.start;
import static com.valreren.app.StartJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The access gate, the day strip, the drawer and the list search, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class UiSupportTest {

    @Test
    public void privateAppSendsAGuestToLogin_aLoggedUserGetsIn() throws Exception {
        // Installing the app named multi and following the splash screen leads to the event list
        // while no one is logged in.
        follow(SplashActivity.class, installApp("multi"));
        AllEventsActivity guest = follow(AllEventsActivity.class, started(AllEventsActivity.class));
        // A guest's event list finishes itself at once and starts the login screen in its place.
        assertTrue(guest.isFinishing());
        assertNotNull(started(LoginActivity.class));

        login("ana@example.com", "ana123");
        // After a login, a freshly started event list has to stay open.
        AllEventsActivity member = follow(AllEventsActivity.class, started(AllEventsActivity.class));
        assertFalse(member.isFinishing());
    }

    @Test
    public void appWithPasswordAsksForItBeforeAnyScreen() throws Exception {
        StartJobsTest.home();
        // The password flag is set on the loaded app after home has run once, so only the next
        // screen start meets the gate.
        ValrerenContext.getInstance().getApp().hasAppPassword = true;
        HomeActivity home = start(HomeActivity.class, new Intent());
        assertTrue(home.isFinishing());
        assertNotNull(started(AppPasswordActivity.class));
    }

    @Test
    public void dayStripNarrowsTheAgendaToOneDay_tappingItAgainShowsAllDays() throws Exception {
        installDemo();
        Activity agenda = Robolectric.buildActivity(AgendaListActivity.class, tile(AgendaListActivity.class, "agenda")).setup().get();
        HorizontalListView days = agenda.findViewById(R.id.day_list_2);
        // The demo agenda spans two days, so the strip shows one entry for each.
        assertEquals(2, days.getAdapter().getCount());

        // Tapping entry 1 picks the second day and leaves a single day header in the agenda;
        // tapping the same entry again clears the pick and both headers come back.
        days.performItemClick(null, 1, 1);
        assertEquals(1, dayHeaders(agenda));
        days.performItemClick(null, 1, 1);
        assertEquals(2, dayHeaders(agenda));
    }

    @Test
    public void drawerRowOpensItsSection() throws Exception {
        HomeActivity home = StartJobsTest.home();
        List<ListView> lists = new ArrayList<>();
        StartJobsTest.findLists(home.findViewById(R.id.navigation_drawer), lists);
        // The first list view found under the drawer is taken to be its menu.
        ListView drawer = lists.get(0);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("agenda".equals(((Section) drawer.getAdapter().getItem(i)).type)) {
                // The click goes through the shadow so the list's item-click listener runs as it
                // would for a real tap.
                shadowOf(drawer).performItemClick(i);
                assertEquals("agenda", started(AgendaListActivity.class).getStringExtra("section_type"));
                // Returning here keeps the assertion after the loop for drawers that have no
                // agenda row.
                return;
            }
        }
        throw new AssertionError("no agenda row in the drawer");
    }

    @Test
    public void listSearchFoldsTheAccentsOfTheQuery() throws Exception {
        installDemo();
        ValrerenListActivity speakers = Robolectric.buildActivity(SpeakersListActivity.class, tile(SpeakersListActivity.class, "speakers")).setup().get();
        // The query is in capitals with an accented letter; folding case and accents must still
        // leave exactly one speaker row.
        speakers.getObjectListFragment().onQueryTextChange("MARTÍN");
        // The filter posts its result to the main looper, so it has to be idled before the adapter
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) speakers.findViewById(R.id.valreren_list_basic)).getAdapter().getCount());
    }

    /**
     * Counts the day headers in the agenda list, after idling the looper so that a pending regroup
     * from the day strip is included.
     */
    private static int dayHeaders(Activity agenda) {
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = ((ListView) agenda.findViewById(R.id.valreren_list_basic)).getAdapter();
        int days = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) instanceof AgendaDayHeader) days++;
        }
        return days;
    }
}
