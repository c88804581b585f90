/*
 * Base screen for a list fragment, with an optional detail pane beside it, tag and day filter
 * menus above it, and a row of bottom action buttons. onCreate attaches the list fragment, applies
 * the stored tag filter and renders the bottom actions. getObjectListFragment builds that fragment
 * lazily with section and category arguments. onPostResume rebuilds both filter menus on every
 * resume. Each menu stores its selection per section type in the tag manager, rebuilds itself and
 * asks the list fragment to update. A list item click opens a detail fragment in place when the
 * layout has a detail container; otherwise the subclass handles it through an intent.
 */
package com.valreren.app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.DayMenuAdapter2;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ValrerenListFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.ui.widget.HorizontalListView;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class ValrerenListActivity extends ValrerenDrawerActivity
        implements ValrerenListFragment.OnItemSelectedListener {

    /**
     * A button for the bottom action bar, made of a text resource, an icon resource and a click
     * handler, which renderView turns into a view.
     */
    public class BottomAction {

        public BottomAction(int textResource, int iconResource, OnClickListener onClickListener) {
            this.textResource = textResource;
            this.iconResource = iconResource;
            this.onClickListener = onClickListener;
        }

        int textResource, iconResource;
        OnClickListener onClickListener;

        /**
         * Inflates the action layout with no parent, so the caller must add the result to a
         * container, as bottomActions does. The icon is tinted with a color string that
         * Color.parseColor parses, and parseColor throws IllegalArgumentException on a malformed
         * string.
         */
        public View renderView() {
            View layout = getLayoutInflater().inflate(R.layout.part_action_type_1, null);
            ImageView image = (ImageView) layout.findViewById(R.id.part_action_type_1_image);
            TextView text = (TextView) layout.findViewById(R.id.part_action_type_1_text);
            image.setImageResource(iconResource);
            text.setText(textResource);
            Tools.applyColor(image, Color.parseColor(ColorFaker.default_icon_color()));
            layout.setOnClickListener(onClickListener);
            return layout;
        }
    }

    /**
     * Cached list fragment, set by getObjectListFragment and onCreate. The menu click handlers
     * re-read it from the fragment manager before calling updateList on it.
     */
    protected ValrerenListFragment listFragment;

    protected String getFilterTagDefaultTitle() {
        return getString(R.string.filter_tags_title);
    }

    /**
     * Builds, but does not start, an intent for the given activity class, adding the current
     * section id under "section_id" only when a section exists.
     */
    protected Intent getDetailIntent(final Activity classInstance, final Class<?> activityClass) {
        final Intent intent = new Intent(classInstance, activityClass);
        if (getSection() != null)
            intent.putExtra("section_id", getSection().id);
        return intent;
    }

    /**
     * Appends one rendered view per BottomAction from getBottomActions to the bottomActions
     * container; the default null list adds nothing. Views are appended rather than replaced, so
     * each call adds another set, and onCreate is the only caller.
     */
    private void bottomActions() {
        final ArrayList<BottomAction> bottomActions = getBottomActions();
        if (bottomActions != null) {
            final ViewGroup bottomActionView = (ViewGroup) findViewById(R.id.bottomActions);
            // Reassigning the container's own layout params goes through setLayoutParams, which
            // requests a new layout pass.
            bottomActionView.setLayoutParams(bottomActionView.getLayoutParams());
            for (BottomAction bottomAction : bottomActions) {
                bottomActionView.addView(bottomAction.renderView());
            }
        }

    }

    /**
     * Get the ListFragment instance currently attached to this Activity.
     *
     * @return the ListFragment instance.
     */
    protected ValrerenListFragment retrieveAttachedListFragment() {
        return (ValrerenListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /**
     * On first use, asks the subclass for the fragment and gives it SECTION_ID plus the category
     * id passed in the intent, which is null when absent. Later calls return the cached instance
     * without touching its arguments. The first call needs getSection() to be non-null, because
     * its id is read directly.
     */
    public ValrerenListFragment getObjectListFragment() {
        if (listFragment == null) {
            listFragment = (ValrerenListFragment) getListFragment();
            final Bundle args = new Bundle();
            args.putString("SECTION_ID", getSection().id);
            args.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID",
                    getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
            // Subclass hook: entries added here are part of the bundle before it is attached to
            // the fragment.
            setFragmentArguments(args);
            listFragment.setArguments(args);
        }
        return listFragment;
    }

    protected void setFragmentArguments(final Bundle args) {
        // to be overwritten
    }

    protected abstract ListAdapter getTagAdapter();

    protected abstract DayMenuAdapter getDaysAdapter();

    /**
     * Builds the horizontal day strip from every agenda item of the current event, limited to the
     * intent's category when one is given; a null filter map applies no filter. Items are grouped
     * by day, and each AgendaDayHeader adds its comparison date in milliseconds. The adapter
     * therefore holds one Long per day header, in the grouping's order.
     */
    protected DayMenuAdapter2 getDaysAdapter2() {
        final DayMenuAdapter2 daysAdapter = new DayMenuAdapter2(this);
        final String categoryId = getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID");
        // Double-brace initialisation: an anonymous HashMap subclass whose instance initializer
        // adds the category filter.
        final HashMap<String, Filter> filters = (categoryId != null) ? new HashMap<String, Filter>() {{
            put("categories", new CategoryFilter(categoryId));
        }} : null;
        final ArrayList<AgendaItem> allAgendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);
        final List groupInDays = valrerenContext.getAgendaItemManager().groupInDays(allAgendaItems);
        final List<Long> days = new ArrayList<>();
        for (final Object o : groupInDays) {
            if (o instanceof AgendaDayHeader) {
                days.add(((AgendaDayHeader) o).getDateToCompare().getTime());
            }
        }
        daysAdapter.setItems(days);
        daysAdapter.notifyDataSetChanged();
        return daysAdapter;
    }

    protected abstract ValrerenDetailFragment getDetailFragment();

    protected abstract void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int position, long id);

    protected abstract void initIntent(AdapterView<?> adapterView, View view, int position, long id);

    protected abstract Fragment getListFragment();

    /**
     * Applies the active tag filter of the current section type to the list fragment.
     */
    protected void initFilters() {
        final String sectionType = getIntent().getStringExtra("section_type");
        final String currentActiveTag = valrerenContext.getTagManager().getActiveTag(sectionType);
        // With no stored tag for this section type, no tag filter is set and the list stays
        // unfiltered.
        if (currentActiveTag != null) {
            getObjectListFragment().initTagFilter(currentActiveTag);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Multi-panel mode is decided by the layout itself: isMultiPanel checks whether a detail
        // container exists.
        if (isMultiPanel()) {
            initDetail(adapterView, view, position, id);
        } else {
            initIntent(adapterView, view, position, id);
        }
    }

    /**
     * Creates a fresh detail fragment for the selected row. The subclass fills its arguments
     * first, and section_id is written afterwards, so it overwrites any section_id that
     * populateArguments set. add is used when the container is empty and replace otherwise, so the
     * container holds one detail fragment.
     */
    protected void initDetail(AdapterView<?> adapterView, View view, int position, long id) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Bundle args = new Bundle();
        populateArguments(args, adapterView, view, position, id);
        args.putString("section_id", getSection().id);
        final Fragment f = getDetailFragment();
        f.setArguments(args);
        if (fragment == null) {
            transaction.add(R.id.detail_fragment, f);
        } else {
            transaction.replace(R.id.detail_fragment, f);
        }
        transaction.commit();
    }

    /**
     * Builds the tag filter dropdown: shows or hides it according to isTagsEnabled, labels it with
     * the stored tag's name or the default title, fills the list, and wires the toggle and
     * selection clicks. It runs on every resume and again after each selection, so the listeners
     * are set anew each time.
     */
    protected void initTagMenu() {
        final View tagContainer = findViewById(R.id.tag_menu);
        final View tagMenuContainer = findViewById(R.id.active_tag_layout);
        final ImageView tagMenuIcon = (ImageView) findViewById(R.id.tag_menu_icon);
        Tools.removeColor(tagMenuIcon);
        Tools.applyColor(tagMenuIcon, getResources().getColor(R.color.filter_icon));
        if (!isTagsEnabled()) {
            tagContainer.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
            final View activeTagContainer = findViewById(R.id.active_tag_container);
            TextView activeTag = (TextView) findViewById(R.id.active_tag);
            final ListView tagList = (ListView) findViewById(R.id.tag_list);
            final String sectionType = getIntent().getStringExtra("section_type");
            final String currentActiveTagId = valrerenContext.getTagManager().getActiveTag(sectionType);

            if (activeTag != null) {
                if (currentActiveTagId != null) {
                    TagMenuAdapter.TagMenuAdapterInterface currentTagFromDatabase;
                    // Attendee screens resolve the stored tag id in the tag repository and every
                    // other screen in the second tag repository; either result is cast to
                    // TagMenuAdapterInterface to read its name.
                    if (this instanceof AttendeeListActivity) {
                        currentTagFromDatabase = (TagMenuAdapter.TagMenuAdapterInterface) valrerenContext.getDatabaseManager().getTagRepository().findOneById(currentActiveTagId);
                    } else {
                        currentTagFromDatabase = (TagMenuAdapter.TagMenuAdapterInterface) valrerenContext.getDatabaseManager().getTag2Repository().findOneById(currentActiveTagId);
                    }
                    activeTag.setText(currentTagFromDatabase.getName());
                } else {
                    activeTag.setText(getFilterTagDefaultTitle());
                }
                final TagMenuAdapter adapter = (TagMenuAdapter) getTagAdapter();
                adapter.setActiveTag(currentActiveTagId);
                tagList.setAdapter(adapter);
                // A list with one row or none, for example just the "all" row at position 0,
                // offers nothing to choose, so the whole tag menu is hidden.
                if (tagList.getAdapter().getCount() <= 1) {
                    tagContainer.setVisibility(View.GONE);
                }

                activeTagContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the dropdown. When it is open, the normal background and icon
                        // tint come back and the list is hidden; when it is closed, the "on"
                        // background and tint are used and the list is shown. Both branches reset
                        // the height to WRAP_CONTENT so the container resizes around the list.
                        if (tagList.getVisibility() == View.VISIBLE) {
                            activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                            Tools.removeColor(tagMenuIcon);
                            Tools.applyColor(tagMenuIcon, getResources().getColor(R.color.filter_icon));
                            tagList.setVisibility(View.GONE);
                            LayoutParams lp = tagMenuContainer.getLayoutParams();
                            lp.height = LayoutParams.WRAP_CONTENT;
                            tagMenuContainer.setLayoutParams(lp);
                        } else {
                            activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background_on));
                            Tools.applyColor(tagMenuIcon, Color.parseColor(ColorFaker.filter_icon_on()));
                            tagList.setVisibility(View.VISIBLE);
                            LayoutParams lp = tagMenuContainer.getLayoutParams();
                            lp.height = LayoutParams.WRAP_CONTENT;
                            tagMenuContainer.setLayoutParams(lp);
                        }
                    }
                });


                tagList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                        Tools.removeColor(tagMenuIcon);
                        TagMenuAdapter.TagMenuAdapterInterface tag = null;
                        // Position 0 acts as the "all tags" row: tag stays null, so the tag filter
                        // entry is removed and the stored tag is cleared.
                        if (position != 0) {
                            tag = (TagMenuAdapter.TagMenuAdapterInterface) adapterView.getAdapter().getItem(position);
                        }
                        if (tag != null) {
                            getObjectListFragment().initTagFilter(tag.getId());
                        } else {
                            getObjectListFragment().filters.remove("FILTER_TYPE_TAG");
                        }
                        LayoutParams lp = tagMenuContainer.getLayoutParams();
                        lp.height = LayoutParams.WRAP_CONTENT;
                        tagMenuContainer.setLayoutParams(lp);
                        tagList.setVisibility(View.GONE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // Re-reads the fragment attached in the layout rather than relying on the
                        // cached field, because updateList is called on it below.
                        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
                        if (tag != null && tag.getId() != null) {
                            valrerenContext.getTagManager().setActiveTag(getIntent().getStringExtra("section_type"), tag.getId());
                        } else {
                            valrerenContext.getTagManager().setActiveTag(getIntent().getStringExtra("section_type"), null);
                        }

                        // Rebuilding the menu updates the label and the adapter's active tag to
                        // the new selection before the list reloads.
                        initTagMenu();
                        listFragment.updateList();
                    }
                });
            }
        }
    }

    /**
     * Builds two day pickers: a dropdown list toggled from the active-day header, and a horizontal
     * strip filled from getDaysAdapter2. Both mark the day stored for this section type, and the
     * label falls back to "all days" when none is stored. The method runs on every resume, after
     * each day click, and once more when today is preselected.
     */
    private void initDayMenu() {
        final View dayContainer = findViewById(R.id.day_menu);
        final HorizontalListView dayList2 = (HorizontalListView) findViewById(R.id.day_list_2);
        final View dayMenuContainer = findViewById(R.id.active_day_layout);
        final ImageView dayMenuIcon = (ImageView) findViewById(R.id.day_menu_icon);
        Tools.removeColor(dayMenuIcon);
        Tools.applyColor(dayMenuIcon, getResources().getColor(R.color.filter_icon));
        if (!isDaysEnabled()) {
            dayContainer.setVisibility(View.GONE);
            dayList2.setVisibility(View.GONE);
        } else {
            dayContainer.setVisibility(View.VISIBLE);
            dayList2.setVisibility(View.VISIBLE);
            final View activeDayContainer = findViewById(R.id.active_day_container);
            TextView activeDay = (TextView) findViewById(R.id.active_day);
            final ListView dayList = (ListView) findViewById(R.id.day_list);
            final String sectionType = getIntent().getStringExtra("section_type");
            final Long currentActiveDay = valrerenContext.getTagManager().getActiveDay(sectionType);

            if (activeDay != null) {
                if (currentActiveDay != null) {
                    // Stored days are millisecond timestamps, shown here as dd/MM/yyyy.
                    activeDay.setText(DateHelper.formatDate(this, new Date(currentActiveDay), "dd/MM/yyyy", true));
                } else {
                    activeDay.setText(R.string.all_days);
                }
                final DayMenuAdapter adapter = getDaysAdapter();
                final DayMenuAdapter2 adapter2 = getDaysAdapter2();
                adapter.setActiveDay(currentActiveDay);
                adapter2.setActiveDay(currentActiveDay);
                dayList.setAdapter(adapter);
                dayList2.setAdapter(adapter2);
                // A strip holding one day or none gives no real choice, so it is hidden.
                if (dayList2.getAdapter().getCount() <= 1) {
                    dayList2.setVisibility(View.GONE);
                }
                if (dayList.getAdapter().getCount() <= 2) {
                    dayContainer.setVisibility(View.GONE);
                } else {
                    dayContainer.setVisibility(View.GONE);
                }

                activeDayContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same open and close toggle as the tag menu, applied to the day dropdown
                        // and its icon.
                        if (dayList.getVisibility() == View.VISIBLE) {
                            activeDayContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                            Tools.removeColor(dayMenuIcon);
                            Tools.applyColor(dayMenuIcon, getResources().getColor(R.color.filter_icon));
                            dayList.setVisibility(View.GONE);
                            LayoutParams lp = dayMenuContainer.getLayoutParams();
                            lp.height = LayoutParams.WRAP_CONTENT;
                            dayMenuContainer.setLayoutParams(lp);
                        } else {
                            activeDayContainer.setBackgroundColor(getResources().getColor(R.color.filter_background_on));
                            Tools.applyColor(dayMenuIcon, Color.parseColor(ColorFaker.filter_icon_on()));
                            dayList.setVisibility(View.VISIBLE);
                            LayoutParams lp = dayMenuContainer.getLayoutParams();
                            lp.height = LayoutParams.WRAP_CONTENT;
                            dayMenuContainer.setLayoutParams(lp);
                        }
                    }
                });

                dayList2.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id2) {
                        // Tapping the day that is already active stores null, which clears the day
                        // filter; tapping any other day makes that day active. Example: with day D
                        // stored, tapping D shows all days, and tapping E switches to E. The cast
                        // relies on the strip's items being the Long timestamps set in
                        // getDaysAdapter2.
                        final Long day = (Long) adapterView.getAdapter().getItem(position);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
                        final Long activeDayFromCache = valrerenContext.getTagManager().getActiveDay(getIntent().getStringExtra("section_type"));
                        valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type"), day.equals(activeDayFromCache) ? null : day);
                        // Rebuilding the menu applies the new active day to both adapters and the
                        // label before the list reloads.
                        initDayMenu();
                        listFragment.updateList();
                    }
                });
                dayList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id2) {

                        activeDayContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                        Tools.removeColor(dayMenuIcon);
                        Long day = null;
                        // Position 0 acts as the "all days" row: day stays null, so the stored day
                        // is cleared.
                        if (position != 0) {
                            day = (Long) adapterView.getAdapter().getItem(position);
                        }
                        LayoutParams lp = dayMenuContainer.getLayoutParams();
                        lp.height = LayoutParams.WRAP_CONTENT;
                        dayMenuContainer.setLayoutParams(lp);
                        dayList.setVisibility(View.GONE);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
                        valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type"), day);
                        initDayMenu();
                        listFragment.updateList();
                    }
                });
            }

            // On first display, preselect today if it is one of the agenda days
            if (this.firstCheckDay) {
                // The flag is cleared before the check, so preselection is tried at most once per
                // activity instance. The flag is also saved and restored across recreation, so a
                // recreated screen does not override the user's choice.
                this.firstCheckDay = false;
                final Date now = new Date();
                // Truncates the current time to local midnight so it can match a day timestamp
                // that has no time part. Example: 14:35:12.250 becomes 00:00:00.000 on the same
                // date.
                final Calendar cal = Calendar.getInstance();
                cal.setTime(now);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // getDaysAdapter2 queries and groups all agenda items again on each call.
                if (getDaysAdapter2().hasDay(cal.getTimeInMillis())) {
                    valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type"), cal.getTimeInMillis());
                    // This nested initDayMenu call does not re-enter this block, because
                    // firstCheckDay is already false.
                    initDayMenu();
                    getObjectListFragment().updateList();
                }
            }
        }
    }

    protected boolean isMultiPanel() {
        // True only when the current layout contains a detail_fragment container, for example a
        // two-pane layout.
        return findViewById(R.id.detail_fragment) != null;
    }

    /**
     * After recreation, the fragment manager may already hold the list fragment; a new one is
     * added only when none is found. initFilters then reaches the fragment through
     * getObjectListFragment, which returns the cached instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (listFragment == null) {
            transaction.add(R.id.list_fragment, getObjectListFragment());
        }
        transaction.commit();
        // The title is taken from the section name only when a section exists; otherwise the
        // default title stays.
        if (getSection() != null)
            setTitle(getSection().name);
        initFilters();
        bottomActions();
    }

    @Override
    protected int getContentViewLayout() {
        // Default layout; it must provide the list_fragment container and the menu and bottom
        // action views that this class looks up.
        return R.layout.activity_list_basic;
    }

    /**
     * Default of null means no bottom actions; subclasses return a list to fill the bar.
     */
    protected ArrayList<BottomAction> getBottomActions() {
        return null;
    }

    @Override
    protected void onPostResume() {
        // Both menus are rebuilt on every resume, so they reflect tag and day selections stored
        // while the screen was in the background.
        super.onPostResume();
        initTagMenu();
        initDayMenu();
    }

    /**
     * Stays true until the first day menu build has tried to preselect today; it is written to and
     * read from the instance state under "firstCheckDay".
     */
    protected Boolean firstCheckDay = true;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstCheckDay", firstCheckDay);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        firstCheckDay = savedInstanceState.getBoolean("firstCheckDay");
    }
}
