/*
 * Lists all events with tag filtering but no day filtering, and routes push notifications and
 * redeem-code results. On creation and on every new intent, notifications that are not tied to an
 * event are forwarded to GlobalNotificationListActivity and their extras are stripped. Each resume
 * clears the current event; after resume, events are synced when a connection exists, and
 * finishing task 3 refreshes the list and the tag menu. Picking an event opens
 * AppEventDetailActivity with its id, but only when online.
 */
package com.valreren.app.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.dialog.InsertCodeDialog;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.fragment.AllEventsListFragment;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class AllEventsActivity extends ValrerenListActivity{
    /**
     * Tag used to find and replace any insert-code dialog already showing.
     */
    private static final String INSERT_CODE_DIALOG="com.valreren.app.activity.INSERT_CODE_DIALOG";
    InsertCodeDialog insertCodeDialog;
    private void processNotifications(Intent intent){
        Notification notification= Notification.getNotificationFromIntent(intent);
        // Notifications that carry an event id are left alone here; only global ones open the
        // notification list.
        if(!notification.isEmpty() && notification.eventId==null){
            Intent gotoNotifs=new Intent(this,GlobalNotificationListActivity.class);
            // If the notification list is already in the back stack, the activities above it are
            // cleared instead of a second copy being stacked.
            gotoNotifs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notification.populateIntent(gotoNotifs);
            startActivity(gotoNotifs);
        }
        // Extras are always removed from the activity's own intent, even when a different intent
        // was passed in.
        Notification.removeExtras(getIntent());
    }
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter=new TagMenuAdapter(this);
        // The tag list includes an entry labelled with the all_tags string, so the filter can be
        // reset from the menu.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getAppEventRepository().getAllTagsForFilter(getString(R.string.all_tags)));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected void initIntent(AdapterView<?> adapterView, View view, int pos, long id) {

        Object item = adapterView.getItemAtPosition(pos);
            // Only AppEvent rows react to a tap; any other item in the list is ignored.
            if (item  instanceof AppEvent){
                if(!Tools.existConnection(this))
                    UITools.alertUser(this,getString(R.string.error_no_connection),Boolean.TRUE,null,null);
                else {
                    AppEvent appEvent = (AppEvent) item;
                    Intent i = new Intent(this, AppEventDetailActivity.class);
                    i.putExtra("id", appEvent.id);
                    startActivity(i);
                }
            }
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // Days are disabled for this screen, so no day adapter is supplied.
        return null;
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processNotifications(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);
        // A new intent resets the search text and filters so the list starts unfiltered.
        getObjectListFragment().textSearch="";
        getObjectListFragment().filters.clear();

    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        if(exception == null){
            switch (taskId) {
                // The list is refreshed before the tag menu, since both read the repository that
                // the sync just updated.
                case ApiTaskFragment.ACTION_SYNC_EVENT:
                    getObjectListFragment().updateList();
                    initTagMenu();
                    break;
                case ApiTaskFragment.ACTION_EVENT_REDEEM_CODE:
                    Intent intent = new Intent(this,AppEventDetailActivity.class);
                    EventInfoEvent mEventInfoEvent=(EventInfoEvent)result;
                    // The redeem code from task 23 is handed to the detail activity under a fixed
                    // extra key.
                    intent.putExtra("com.valreren.app.fragment.REDEEM_CODE",mEventInfoEvent.getRedeemCode());
                    startActivity(intent);
                    break;
            }
        } else if(exception.mustAlertUser()){
            UITools.alertUser(this,exception.getMessage(),Boolean.FALSE,null,null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the full list means no single event is current.
        valrerenContext.setCurrentAppEvent(null);

    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> adapterView, View view, int pos, long id) {
        // The detail fragment gets the event id under the same "id" key that initIntent uses for
        // the activity.
        args.putString("id", ((AppEvent) adapterView.getAdapter().getItem(pos)).id);
    }

    private void showInsertCodeDialog()
    {
        FragmentTransaction ft =getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(INSERT_CODE_DIALOG);
        // Removing an existing dialog with the same tag first ensures only one insert-code dialog
        // is ever on screen.
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets the back key dismiss the dialog.
        ft.addToBackStack(null);


        insertCodeDialog = new InsertCodeDialog();
        insertCodeDialog.setApiTaskFragment(apiTaskFragment, false);
        insertCodeDialog.show(ft, INSERT_CODE_DIALOG);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(0, R.id.action_insert_code, 0, R.string.enter_event_code);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.action_insert_code) {
            showInsertCodeDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(!Tools.existConnection(this))
            UITools.alertUser(this,getString(R.string.error_no_connection),Boolean.TRUE,null,null);
        else{
            // Events are synced on every resume while a connection exists.
            apiTaskFragment.syncEvents();
        }
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment(){
        return new AppEventDetailFragment();
    }

    @Override
    protected androidx.fragment.app.Fragment getListFragment() {
        return new AllEventsListFragment();
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getAllEventsSection();
    }
}
