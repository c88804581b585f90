/*
 * Hosts a drill-down list of communications inside the navigation drawer shell: onCreate adds the
 * root CommunicationFragment for the section, each tapped Category replaces it with a child level
 * on the back stack, and a tapped communication opens CommunicationDetailActivity. Text typed into
 * the action bar search is posted on the application bus as a SearchEvent, so listening fragments
 * can filter themselves. The back button and, while the drawer is disabled, the home arrow pop one
 * level at a time and finish the activity at the root. A document is opened from local storage
 * when a copy exists; otherwise it is downloaded through the API task fragment and opened when
 * processTaskFinish reports task 2.
 */
package com.valreren.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.fragment.CommunicationFragment;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Section;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class CommunicationActivity extends ValrerenDrawerActivity implements CommunicationFragment.CommunicationInterface, SearchView.OnQueryTextListener {
    /**
     * Message posted on the application bus for every query change, carrying the text exactly as
     * the SearchView reported it.
     */
    public class SearchEvent {
        String text;
        public SearchEvent(String text){
            this.text = text;
        }
        public String getText(){
            return text;
        }
    }

    /**
     * Assigned in onCreate only when grantedAccess is true; onClickItem and onBackPressed use it
     * and depend on that branch having run.
     */
    FragmentManager fm;
    private SearchView searchView;
    private MenuItem searchItem;
    public static final String TAG_COMMUNICATION_FRAGMENT = "com.valreren.app.activity.CommunicationActivity.TAG_COMMUNICATION_FRAGMENT";
    /**
     * Every transaction here uses this same name, so onBackPressed counts entries rather than
     * telling them apart.
     */
    private static final String TAG_BACK_STACK  ="com.valreren.app.activity.CommunicationActivity.TAG_BACK_STACK";
    /**
     * True while the home button belongs to the drawer; disableDrawer flips it, and
     * onOptionsItemSelected treats home as back only while it is false.
     */
    Boolean activeDrawer = true;

    @Override
    public void disableDrawer(boolean value){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if(value){
                actionBar.setDisplayHomeAsUpEnabled(value);
                actionBar.setDisplayShowHomeEnabled(value);
                actionBar.setHomeAsUpIndicator(R.drawable.baseline_arrow_back_white_24);
            }else{
                actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            }
            activeDrawer = !value;
        }

    }

    /**
     * Keeps the document of the latest request so processTaskFinish can open it once the
     * asynchronous download reports back.
     */
    Document document;

    /**
     * Checked in order: a local copy for this url and suffix opens at once; otherwise, with a
     * connection, the download starts and opening waits for processTaskFinish; offline, the user
     * is only alerted.
     */
    public void downloadDocument(Document document){
        this.document = document;
        if(documentManager().documentExists(document.url, document.getSuffix())){
            FileUtils.starActivityFromOpenable(this,document);
        }else if(Tools.existConnection(CommunicationActivity.this)){
            getApiTaskFragment().downloadDocument(document.url, document.getSuffix(), null);
        }else{
            UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
        }
    }

    public CommunicationActivity() {
        super();
    }

    @Override
    protected void processTaskFinish(Integer task, Object result) {
        // Only task 2 is handled, by opening the document kept from downloadDocument; results of
        // other tasks are ignored.
        switch (task){
            case ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT:
                FileUtils.starActivityFromDocument(this, document);
                break;
        }
    }

    private DocumentManager documentManager (){
        return valrerenContext.getDocumentManager();
    }

    private NavigationDrawerFragment getNavigationFragment() {
        return mNavigationDrawerFragment;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_communications;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without granted access nothing is set up, fm included.
        if(grantedAccess){
            fm = getFragmentManager();

            // After a configuration change the fragment manager restores the existing fragment, so
            // a root is added only when the container is empty, avoiding a duplicate on top.
            Fragment fragment = fm.findFragmentById(R.id.fragment);
            if(fragment == null){
                fragment = new CommunicationFragment();
                Section section = getSection();

                Bundle arguments = new Bundle();
                // The root level gets only the section and no parent id; the key must match what
                // CommunicationFragment reads.
                arguments.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
                fragment.setArguments(arguments);
                // The root also goes on the back stack, so a count of 1 means the root level,
                // which onBackPressed relies on.
                fm.beginTransaction()
                        .add(R.id.fragment,fragment, TAG_COMMUNICATION_FRAGMENT)
                        .addToBackStack(TAG_BACK_STACK)
                        .commit();
            }
        }

    }

    @Override
    public void onClickItem(Object object) {
        if(object instanceof Category){
            final Category category = (Category) object;
            Fragment fragment = new CommunicationFragment();
            Section section = getSection();
            Bundle arguments = new Bundle();
            arguments.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
            // The tapped category's id becomes the parent of the new level.
            arguments.putString("com.valreren.app.fragment.CommunicationFragment.ARG_PARENT", category.id);
            fragment.setArguments(arguments);
            // Replace plus addToBackStack keeps earlier levels restorable, e.g. root then two
            // categories gives a count of 3, and back returns to count 2.
            fm.beginTransaction()
                    .replace(R.id.fragment,fragment, TAG_COMMUNICATION_FRAGMENT)
                    .addToBackStack(TAG_BACK_STACK)
                    .commit();
            // Search is cleared and collapsed so the new level starts unfiltered.
            searchView.setQuery("",false);
            searchView.onActionViewCollapsed();
        }else{
            // Anything that is not a Category is cast to Communication, so any other type would
            // throw ClassCastException here.
            Intent intent = new Intent(this, CommunicationDetailActivity.class);
            intent.putExtra(CommunicationDetailActivity.COMMUNICATION, (Communication)object);
            startActivity(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        searchItem = menu.findItem(R.id.menu_search);
        // The SearchView is the menu item's action view; the query listener is attached only if
        // one exists.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer is disabled the home arrow behaves like back; otherwise the base class
        // handles the item.
        if(!activeDrawer && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A count above 1 means a category level is on top, e.g. count 2 pops back to the root; at
        // count 1 the activity finishes instead of leaving an empty container.
        if(fm.getBackStackEntryCount() > 1) {
            searchView.setQuery("",false);
            searchView.onActionViewCollapsed();
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already follows each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change is broadcast, and returning true marks it as handled.
        ValrerenApplication.bus.post(new SearchEvent(newText));
        return true;
    }
}
