/*
 * Shows the current event's attendees as a cursor-backed list whose query is shaped by a single
 * tag filter stored under "FILTER_TYPE_TAG". The sort submenu and the list-type switch only change
 * shared state, filterType and selectedListTypeItem, and then call updateList. updateList pushes
 * filterType into that filter and swaps in a fresh cursor from the attendee-event repository. The
 * inner filter reads both fields when the query runs, adding joins and conditions for tag,
 * logged-in, meetings and company. Both fields start from the arguments, can be replaced by saved
 * state, and are written back on save.
 */
package com.valreren.app.fragment;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

import app.util.AppDatabaseHelper;
import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Tag;
import com.valreren.app.next.app.LayoutCardView;
import com.valreren.app.next.ui.ListTypeView;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeListFragment extends ValrerenListFragment {

    /**
     * Codes for filterType: each sort submenu entry sets one of them, and updateSelectedItemMenu
     * and AttendeTagFilter branch on the same values.
     */
    public static final int ATTENDEE_LIST_FILTER_TYPE_NAME = 0;
    public static final int ATTENDEE_LIST_FILTER_TYPE_COMPANY = 1;
    public static final int ATTENDEE_LIST_FILTER_TYPE_LOGIN = 2;

    public static final String FILTER_TYPE = "com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE";
    public static final String SELECTED_LIST_TYPE_ITEM = "com.valreren.app.fragment.AttendeeListFragment.SELECTED_LIST_TYPE_ITEM";

    Cursor cursor;
    /**
     * item3 exists only when the app's show_logged_filter_in_attendee flag is set, so every use of
     * it is guarded by that same flag.
     */
    MenuItem item1, item2, item3;
    Integer filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
    /**
     * Either "default" or "meetings", the ids of the two list-type options. "meetings" narrows the
     * query to attendees who can receive meetings and shows the info card in portrait.
     */
    private String selectedListTypeItem = "default";
    private LayoutCardView listTypeInfoView;
    private ListTypeView listTypeView;
    /**
     * Set by initTagFilter from the tag repository; the filter built there keeps its own reference
     * to the same tag.
     */
    Tag tag;

    @Override
    protected ListAdapter getAdapter() {
        return new AttendeeListAdapter(getActivity(), cursor, 0);
    }

    @Override
    protected int getTemplate() {
        return R.layout.next_app_section_attendee_list_fragment;
    }

    @Override
    protected boolean hashSubMenu() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    @Override
    public void initTagFilter(String id) {
        // Replaces any stored tag filter with a new one for this tag and copies in the current
        // filterType, so the sort choice survives the swap.
        tag = (Tag) valrerenContext.getDatabaseManager().getTagRepository().findOneById(id);

        AttendeTagFilter filter = new AttendeTagFilter(tag);
        filter.setType(filterType);
        filters.put("FILTER_TYPE_TAG", filter);
    }

    @Override
    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem item) {
        item.setIcon(R.drawable.ic_action_sort);

        // Submenu order is alphabetical, then company, then the optional logged-in entry.
        item1 = item.getSubMenu().add(R.string.atttende_order_menu_alphabetical);

        try {
            // The company entry takes its label from the form field whose field_name is "company";
            // if no such field exists, the fixed company label is used below.
            item2 = null;
            JSONArray formFileds = new JSONArray(valrerenContext.getApp().attendee_form_fields);
            for (int i = 0; i < formFileds.length(); i++) {
                JSONObject field = (JSONObject) formFileds.get(i);
                if (field.get("field_name").equals("company")) {
                    String companyNameProperty = (String) field.get("title");
                    // The field's title is inserted into the sort_by format string, so the entry
                    // uses the event's own label for the company field.
                    item2 = item.getSubMenu().add(String.format(getString(R.string.sort_by),
                            companyNameProperty));
                }
            }
        } catch (JSONException e) {
            // JSON that cannot be parsed also falls back to the fixed company label.
            item2 = item.getSubMenu().add(R.string.atttende_order_menu_by_company);
        }
        if (item2 == null) {
            item2 = item.getSubMenu().add(R.string.atttende_order_menu_by_company);
        }

        if (valrerenContext.getApp().show_logged_filter_in_attendee) {
            item3 = item.getSubMenu().add(R.string.attendee_filter_by_logged_in);
        }

        // Called before the listeners are attached, so the entry matching the current filterType
        // is already marked when the menu opens.
        updateSelectedItemMenu();

        if (valrerenContext.getApp().show_logged_filter_in_attendee) {

            item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each entry's listener follows the same steps: set filterType, copy it into
                    // the stored tag filter, re-mark the active entry, then reload. The cast
                    // assumes updateList or initTagFilter has already stored that filter.
                    filterType = ATTENDEE_LIST_FILTER_TYPE_LOGIN;

                    AttendeTagFilter attendeTagFilter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                    attendeTagFilter.setType(filterType);
                    updateSelectedItemMenu();
                    updateList();
                    return true;
                }
            });
        }

        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterType = ATTENDEE_LIST_FILTER_TYPE_COMPANY;
                AttendeTagFilter attendeTagFilter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                attendeTagFilter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });

        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
                AttendeTagFilter attendeTagFilter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                attendeTagFilter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });
        super.onCreateOptionsMenuSubmenuCustom(menu, item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be present. A missing FILTER_TYPE or SELECTED_LIST_TYPE_ITEM falls back
        // to name sorting and the "default" list.
        filterType = getArguments().getInt(FILTER_TYPE, ATTENDEE_LIST_FILTER_TYPE_NAME);
        selectedListTypeItem = getArguments().getString(SELECTED_LIST_TYPE_ITEM,
                "default");

        listTypeInfoView = view.findViewById(R.id.listTypeInfoView);
        listTypeView = view.findViewById(R.id.listTypeView);
        listTypeView.setOptions(
                new ArrayList<ListTypeView.Option>() {
                    {
                        // The option ids "default" and "meetings" are the strings compared by
                        // updateTypeListInfoVisibility and by the filter's meetings condition.
                        add(new ListTypeView.Option("default", getString(R.string.attendee_list_button), R.drawable.next_app_section_attendee_list_type_default_icon, false));
                        add(new ListTypeView.Option("meetings", getString(R.string.attendee_list_meetings_button), R.drawable.meetings, true));
                    }
                });

        listTypeView.setSelectedItem(selectedListTypeItem);
        // The switch is made visible and wired only when both a meetings section and an attendees
        // section are stored. Otherwise its visibility is left as the layout sets it, and the mode
        // read from the arguments still reaches the filter.
        if (isMeetingsActive() && attendeeSectionExists()) {
            listTypeView.setVisibility(View.VISIBLE);
            // The filter reads selectedListTypeItem when the query runs, so assigning it before
            // updateList is enough to switch the list between all attendees and those who can
            // receive meetings.
            listTypeView.setOnClickOptionListener(itemSelected -> {
                selectedListTypeItem = itemSelected;
                updateTypeListInfoVisibility();
                updateList();
            });

            updateTypeListInfoVisibility();
        }

        return view;
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FILTER_TYPE, filterType);
        outState.putString(SELECTED_LIST_TYPE_ITEM, selectedListTypeItem);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onCreateView, so saved values replace the ones read from the
            // arguments, and the switch and info card are redrawn to match.
            filterType = savedInstanceState.getInt(FILTER_TYPE);
            selectedListTypeItem = savedInstanceState.getString(SELECTED_LIST_TYPE_ITEM);
            listTypeView.setSelectedItem(selectedListTypeItem);
            updateTypeListInfoVisibility();
        }
    }

    @Override
    public void updateList() {
        // When initTagFilter has not run, the filter is created with no tag, so the type and
        // list-mode conditions still reach the query.
        if (!filters.containsKey("FILTER_TYPE_TAG")) {
            AttendeTagFilter filter = new AttendeTagFilter(null);
            filter.setType(filterType);
            filters.put("FILTER_TYPE_TAG", filter);
        } else {
            AttendeTagFilter filter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
            filter.setType(filterType);
        }
        AttendeeListAdapter adapter = (AttendeeListAdapter) baseListAdapter;
        // Clearing and invalidating drops the old cursor before the new query runs. The new cursor
        // is then handed over together with filterType through the adapter's two-argument
        // changeCursor.
        adapter.changeCursor(null);
        adapter.notifyDataSetInvalidated();

        adapter.changeCursor(valrerenContext
                .getDatabaseManager().
                        getAttendeeEventRepository()
                .getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters, filterType), filterType);
    }

    @Override
    public void onDestroyView() {
        // The view's adapter goes with it, so its last cursor is closed here.
        ((AttendeeListAdapter) baseListAdapter).changeCursor(null);
        super.onDestroyView();
    }

    public int getFilterType() {
        return filterType;
    }

    private void updateSelectedItemMenu() {
        // Marks the entry for the current filterType with ic_tag_active and clears the icons of
        // the others. With the logged-in flag off, a LOGIN filterType leaves no entry marked.
        switch (filterType) {
            case ATTENDEE_LIST_FILTER_TYPE_NAME:
                item1.setIcon(R.drawable.ic_tag_active);
                item2.setIcon(null);
                if (valrerenContext.getApp().show_logged_filter_in_attendee) {
                    item3.setIcon(null);
                }
                break;
            case ATTENDEE_LIST_FILTER_TYPE_COMPANY:
                item2.setIcon(R.drawable.ic_tag_active);
                item1.setIcon(null);
                if (valrerenContext.getApp().show_logged_filter_in_attendee) {
                    item3.setIcon(null);
                }
                break;
            case ATTENDEE_LIST_FILTER_TYPE_LOGIN:
                if (valrerenContext.getApp().show_logged_filter_in_attendee) {
                    item3.setIcon(R.drawable.ic_tag_active);
                }
                item1.setIcon(null);
                item2.setIcon(null);
                break;
        }
    }

    /**
     * True when any section of type "meetings_valreren" is stored; a query error counts as not
     * active.
     */
    private boolean isMeetingsActive() {
        OrmLiteSqliteOpenHelper helper =
                AppDatabaseHelper.getInstance(getContext(), AppUtils.getDatabaseName());
        try {
            return helper.getDao(Section.class).queryBuilder().where().eq("type", "meetings_valreren").queryForFirst() != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when any section of type "attendees" is stored. As in isMeetingsActive, a query error
     * yields false.
     */
    private boolean attendeeSectionExists() {
        OrmLiteSqliteOpenHelper helper =
                AppDatabaseHelper.getInstance(getContext(), AppUtils.getDatabaseName());
        try {
            return helper.getDao(Section.class).queryBuilder().where().eq("type", "attendees").queryForFirst() != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateTypeListInfoVisibility() {
        // The info card is shown only in portrait with the "meetings" option selected; landscape
        // always hides it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (selectedListTypeItem.equals("meetings")) {
                listTypeInfoView.setVisibility(View.VISIBLE);
            } else {
                listTypeInfoView.setVisibility(View.GONE);
            }
        } else {
            listTypeInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Query filter for the attendee list. applyFilter(Where) does nothing; all the work happens in
     * the QueryBuilder form, which builds an attendee subquery and left-joins it into the caller's
     * query.
     */
    public class AttendeTagFilter extends Filter {

        Tag tag;
        Integer type;

        public AttendeTagFilter(Tag tag) {
            this.tag = tag;
        }

        @Override
        public void applyFilter(Where where) {
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            Dao attendeeDao =
                    valrerenContext.getDatabaseManager().getAttendeeRepository().getDao();
            Dao tagDao =
                    valrerenContext.getDatabaseManager().getTagAttendeeRepository().getDao();

            QueryBuilder attendeeQueryBuilder = attendeeDao.queryBuilder();
            QueryBuilder tagQueryBuilder = tagDao.queryBuilder();


            // With a tag, tag-attendee rows are limited to that tag id and joined into the
            // attendee query. With none, no tag join is made and attendees are not narrowed by
            // tag.
            if (tag != null) {
                tagQueryBuilder.where().eq("tag_id", tag.getId());
                attendeeQueryBuilder.leftJoin(tagQueryBuilder);
            }

            Where attendeeWhere = null;
            // Each condition is chained with and() onto whichever Where exists so far. For
            // example, company sorting in meetings mode gives canReceiveMeetings = true AND
            // company IS NOT NULL.
            if (type == ATTENDEE_LIST_FILTER_TYPE_LOGIN) {
                attendeeWhere = attendeeQueryBuilder.where().eq("hasLogged", Boolean.TRUE);
            }

            // As an inner class, this reads the fragment's current selectedListTypeItem, so a
            // list-type change takes effect on the next updateList without touching the filter.
            if (selectedListTypeItem.equals("meetings")) {
                attendeeWhere = (attendeeWhere == null ? attendeeQueryBuilder.where() : attendeeWhere.and())
                        .eq("canReceiveMeetings", Boolean.TRUE);
            }

            if (type != null) {
                if (type == ATTENDEE_LIST_FILTER_TYPE_COMPANY) {
                    attendeeWhere = (attendeeWhere == null ? attendeeQueryBuilder.where() : attendeeWhere.and())
                            .isNotNull("company");
                }
            }

            // The attendee builder, with its optional tag join and its conditions, is joined into
            // the caller's query as a LEFT JOIN.
            queryBuilder.leftJoin(attendeeQueryBuilder);
        }

        public void setType(final Integer type) {
            this.type = type;
        }

        @Override
        public String getValue() {
            // Precondition: the filter was built with a non-null tag.
            return tag.getName();
        }
    }

}
