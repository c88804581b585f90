/*
 * onAttach keeps the host as callback when it implements the interface, and onCreateView builds
 * the list whose taps go through selectItem. Between onResume and onPause the fragment listens on
 * the bus, and renderSections rebuilds the adapter and theme colors from scratch each time. The
 * host must call setUp after its layout exists to hand over the drawer layout and this fragment's
 * container view. Until then toggleDrawer, isDrawerOpen and the home button do nothing, and a tap
 * opens the section without closing the drawer.
 */
package com.valreren.app.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SectionListAdapter;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Section;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The side menu: the sections of SectionManager.getAllSections (the event's sections, and the
 * global ones of a multi-event app), plus "login" for a guest or "my account" for a logged user.
 * A tap opens the section through SectionManager.startActivitySection. The home button of the
 * action bar opens and closes it, and it is drawn again on each resume and on RenderMenuListEvent.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activities hosting the drawer, told of each section tapped.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * The position is the index in the rendered list, whose last row is always the login or
         * account entry.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Fetched once, when the fragment is constructed.
     */
    private ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Null when the host does not implement the interface or after detach; taps still open their
     * section then.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * This field and the container view are set only by setUp.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NavigationDrawerCallbacks) {
            mCallbacks = (NavigationDrawerCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to its old activity.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives the home button in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a ListView for this cast to hold.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a redraw request posted while paused is missed, but
        // this render catches up.
        ValrerenApplication.bus.register(this);
        renderSections();
    }

    @Override
    public void onPause() {
        super.onPause();
        ValrerenApplication.bus.unregister(this);
    }

    @Subscribe
    public void onRenderMenuListEvent(RenderMenuListEvent event) {
        renderSections();
    }

    private void renderSections() {
        // A bus event can arrive before the view is built or after the fragment has left its
        // activity.
        if (mDrawerListView == null || getActivity() == null) {
            return;
        }
        List<Section> sections = valrerenContext.getSectionManager().getAllSections();
        // Boolean.TRUE.equals treats a user with a null logged flag as a guest, who gets the login
        // row.
        if (valrerenContext.getUserManager().getUser() != null && Boolean.TRUE.equals(valrerenContext.getUserManager().getUser().getLogged())) {
            sections.add(valrerenContext.getSectionManager().getMyAccountSection());
        } else {
            sections.add(valrerenContext.getSectionManager().getLoginSection());
        }

        Activity activity = getActivity();
        // Only a ValrerenActionBarActivity reports its current section; other hosts highlight no
        // row.
        final Section activeSection = activity instanceof ValrerenActionBarActivity ? ((ValrerenActionBarActivity) activity).getSection() : null;
        // Theme colors are parsed once per render and captured by the adapter below.
        final int textColor = parseColor(ColorFaker.theme_menu_text_color(), Color.WHITE);
        final int selectedColor = parseColor(ColorFaker.theme_menu_selected_color(), Color.parseColor("#5E5E5E"));

        mDrawerListView.setBackgroundColor(parseColor(ColorFaker.theme_menu_background_color(), Color.parseColor("#4A4A4A")));
        mDrawerListView.setDivider(new ColorDrawable(parseColor(ColorFaker.theme_menu_separators_color(), Color.parseColor("#5E5E5E"))));
        // Set after setDivider, which replaces the height with the drawable's own.
        mDrawerListView.setDividerHeight(1);
        mDrawerListView.setAdapter(new SectionListAdapter(activity, sections) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Text color and background are set on every bind because rows are recycled; the
                // transparent case clears a reused row that was highlighted.
                View view = super.getView(position, convertView, parent);
                Section section = (Section) getItem(position);
                ((TextView) view.findViewById(R.id.valreren_list_item)).setTextColor(textColor);
                // Rows match by section id, so a null active id highlights nothing.
                boolean active = activeSection != null && activeSection.id != null && activeSection.id.equals(section.id);
                view.setBackgroundColor(active ? selectedColor : Color.TRANSPARENT);
                return view;
            }
        });
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unknown string, so a bad theme value
     * such as "#ZZ" falls back to the default, and null skips parsing.
     */
    private static int parseColor(String color, int defaultColor) {
        try {
            return color == null ? defaultColor : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private void selectItem(int position) {
        // Read from the current adapter, so the position maps onto the list as last rendered.
        Section section = (Section) mDrawerListView.getAdapter().getItem(position);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        // The host is told first, then the section is started whatever the callbacks did.
        valrerenContext.getSectionManager().startActivitySection(getActivity(), section);
    }

    /**
     * Joins this fragment to the activity's drawer layout; the action bar's home button then opens
     * and closes the menu.
     *
     * @param fragmentId   the id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout holding this fragment
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run after the activity's content view is set, since the container view is looked up
        // there.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Rebuilding the options menu on open and close lets the host adjust its actions to the
        // drawer's state.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The drawer can finish moving after the fragment has left its activity.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });

        // The host must be an AppCompatActivity, or this cast fails.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp.
        return mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void toggleDrawer() {
        if (mDrawerLayout == null || mFragmentContainerView == null) {
            return;
        }
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        } else {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before setUp the home button falls through to the default handling.
        if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
