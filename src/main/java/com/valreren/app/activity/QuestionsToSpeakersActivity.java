/*
 * Lists the current event's agenda items whose question window is open now, so the user can pick
 * one and ask its speakers a question. onCreate copies visibility from the agenda section, wires
 * taps to AgendaQuestionsActivity and builds the first list. Each change in the search field
 * rebuilds the list through updateList. updateList runs the repository query with the shared
 * filters map and keeps items whose window contains the current time. It then groups those items
 * by day and shows either the list or an empty state with the section's icon and label.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.QuestionsToSpeakerFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QuestionsToSpeakersActivity extends ValrerenDrawerActivity implements SearchView.OnQueryTextListener {

    ListView listView;
    TextView noItemsMessage;
    CustomImageView noitemImage;
    /**
     * Filters persist across rebuilds, keyed by name; putting a filter under a key that is already
     * present replaces it, so the map holds at most one filter per key.
     */
    HashMap<String, Filter> filters = new HashMap<>();
    /**
     * Null when the search box is empty or holds only whitespace.
     */
    String searchText;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_questions_to_speakers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the agenda section's isPublic onto this section; if no agenda section exists for
        // the event, the current value is kept.
        Section section = valrerenContext.getDatabaseManager().getSectionRepository()
                .findOneByType("agenda", valrerenContext.getCurrentAppEvent().id);
        if (section != null) {
            getSection().isPublic = section.isPublic;
        }

        // The title and the empty message both use the section name, so the section must be
        // available after super.onCreate.
        setTitle(getSection().name);

        listView = (ListView) findViewById(R.id.list);

        // list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Only AgendaItem rows open the questions screen; any other row type the adapter
                // returns, such as a grouping row, is ignored.
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof AgendaItem) {
                    Intent intent = new Intent(QuestionsToSpeakersActivity.this, AgendaQuestionsActivity.class);
                    AgendaItem item = (AgendaItem) obj;
                    intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", item);
                    // The section id received by this activity is passed on, so the questions
                    // screen is tied to the same section.
                    intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
                    startActivity(intent);
                }
            }
        });

        noItemsMessage = (TextView) findViewById(R.id.no_items_message);
        noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        noItemsMessage.setText(String.format(getString(R.string.no_items_info), getSection().name));

        updateList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search view may be missing from the menu item, in which case typing is never tracked
        // and the list stays unfiltered.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Whitespace counts as no query: for example, "  " trims to length 0, which clears
        // searchText and removes the search filter on the next rebuild.
        if (newText != null && newText.trim().length() > 0) {
            searchText = newText;
        } else {
            searchText = null;
        }
        updateList();
        return false;
    }

    /**
     * Rebuilds the whole adapter on each call; it runs once from onCreate and again on every query
     * text change.
     */
    private void updateList() {
        // add speaker filters
        filters.put("active_questions_to_speakers", new QuestionsToSpeakerFilter());

        if (searchText != null) {
            filters.put("search_query", new SearchFilter(searchText));
        } else {
            filters.remove("search_query");
        }

        // The repository applies every filter in the map against the current event's agenda.
        ArrayList<AgendaItem> itemsFromDb = valrerenContext.getDatabaseManager().getAgendaRepository()
                .getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);

        ArrayList<AgendaItem> itemsWithQuestions = new ArrayList<>();
        for (AgendaItem item : itemsFromDb) {
            // The window is exclusive at both ends: with a window of 09:00–11:00, an item is kept
            // at 10:00 but dropped at exactly 09:00 or 11:00. The time is read separately for each
            // bound.
            if (item.questionsDateFrom.compareTo(new Date()) < 0 && item.questionsDateTo.compareTo(new Date()) > 0) {
                itemsWithQuestions.add(item);
            }
        }

        // Grouping runs on the already filtered items, so days with no open item add no rows.
        List items = valrerenContext.getAgendaItemManager().groupInDays(itemsWithQuestions);

        BaseListAdapter adapter = new AgendaListAdapter(this, null, true);

        adapter.setItems(items);
        listView.setAdapter(adapter);

        // The size counts everything groupInDays returns, so the empty state shows only when that
        // list is empty.
        if (items.size() > 0) {
            noItemsMessage.setVisibility(View.GONE);
            noitemImage.setVisibility(View.GONE);
        } else {
            noItemsMessage.setVisibility(View.VISIBLE);
            noitemImage.setVisibility(View.VISIBLE);
            getSection(); // makes sure the section field is loaded
            if (section != null) {
                // Built-in icon names are drawn from a local resource; any other icon is fetched
                // from the section's icon URL.
                if (Section.iconResources.containsKey(section.icon)) {
                    noitemImage.setImageResource(Section.iconResources.get(section.icon));
                    noitemImage.applyColor();
                } else {
                    // Uses the cached bitmap if there is one, otherwise loads the icon in the background
                    BitmapCacheTask task = new BitmapCacheTask(this, noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);

                    if (!task.isCached()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // When the bitmap is already cached, the tint is applied here. Colored
                        // custom icons, or configured menu coloring for non-custom icons, get the
                        // dashboard menu color.
                        if (section.hasIconUrl() && section.hasColored()) {
                            Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                        } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                            Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                        }
                    }
                }

                // A non-empty label set on the section replaces the default "no items" text set in
                // onCreate.
                if (section.empty_label != null && section.empty_label.length() > 0) {
                    noItemsMessage.setText(section.empty_label);
                }
            }
        }
    }

}
