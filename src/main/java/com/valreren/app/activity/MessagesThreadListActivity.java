/*
 * Shows the private message threads of the current event as a list and opens a thread when one is
 * tapped. On each resume the screen registers with the event bus and fills the adapter from the
 * locally stored threads. If a connection exists, it also queues a server load, whose completion
 * arrives as a LoadMessagesThreadEvent that makes the list re-read local storage. An observer on
 * the adapter shows or hides an empty-state label and icon, taken from the active section,
 * whenever the contents change. The bus registration is undone in onPause, so events are only
 * handled between onResume and onPause.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.MessageThreadListAdapter;
import com.valreren.app.api.ApiLoadMessagesThreadTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class MessagesThreadListActivity extends ValrerenDrawerActivity {

    /**
     * Resolved once when the activity is constructed, so the inherited valrerenContext must already
     * be available at that point.
     */
    MessageThreadManager messageThreadManager = valrerenContext.getMessageThreadManager();
    ListView messageThreadListView;
    MessageThreadListAdapter messageThreadListAdapter;


    private void loadMessagesThread()
    {
        // The server task is built with a null argument and handed to the shared task manager. Its
        // result is not read in onTaskFinished; the list is refreshed through
        // onLoadMessagesThreadEvent instead.
        ApiLoadMessagesThreadTask task = new ApiLoadMessagesThreadTask(null);
        managerTask.addTask(task);
        managerTask.launch();
    }


    private void updateMessageThreadList() {
        // Replaces all adapter items with the manager's current threads; notifyDataSetChanged then
        // fires the observer registered in onCreate, which updates the empty-state views.
        messageThreadListAdapter.setItems(messageThreadManager.getAllMessageThreads());
        messageThreadListAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        messageThreadListView = (ListView) findViewById(R.id.message_thread_list);
        messageThreadListAdapter = new MessageThreadListAdapter(this);

        final TextView noMessagesWarning = (TextView) findViewById(R.id.no_messages_warning);
        final CustomImageView noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);


        // Registered before the adapter is attached, so the first refresh in onResume already sets
        // the empty state.
        messageThreadListAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();

                if (messageThreadListAdapter.getCount() == 0) {
                    noMessagesWarning.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);

                    // The returned value is ignored here; the checks below read the inherited
                    // section field instead.
                    getSection();
                    if(section != null){

                        // Only a non-empty empty_label replaces the warning text; otherwise the
                        // layout's text stays.
                        if(section.empty_label != null && section.empty_label.length() > 0){
                            noMessagesWarning.setText(section.empty_label);
                        }

                        final HashMap<String, Integer> iconResourcesMap = Section.iconResources;


                        // An icon name found in the built-in resource map is drawn from resources
                        // and tinted. Any other icon goes through a bitmap cache task using the
                        // section's iconUrl and the current event id.
                        if (iconResourcesMap.containsKey(section.icon)) {

                            noitemImage.setImageResource(iconResourcesMap.get(section.icon));
                            noitemImage.applyColor();

                        } else {

                            BitmapCacheTask bitmapCacheTask = new BitmapCacheTask(getBaseContext(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);


                            // An uncached icon is fetched on the thread pool executor with no tint
                            // applied here. A cached one is tinted when the section has a colored
                            // icon URL, or when the MENU_ICON_COLORED config flag is set and the
                            // icon is not icon_type_custom.
                            if (!bitmapCacheTask.isCached()) {
                                bitmapCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                if (section.hasIconUrl() && section.hasColored()) {
                                    Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                                } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                    Tools.applyColor(noitemImage, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                                }
                            }


                        }

                    }


                }else{

                    // Hiding both views on a non-empty list clears an empty state shown by an
                    // earlier change.
                    noMessagesWarning.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);

                }


            }

        });



        messageThreadListView.setAdapter(messageThreadListAdapter);

        messageThreadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageThread messageThread = (MessageThread) parent.getItemAtPosition(position);

                Intent intent = new Intent(MessagesThreadListActivity.this, MessageListActivity.class);

                // The section id is added only when a section exists, but thread_id is always sent
                // to MessageListActivity.
                if(getSection() != null){
                    intent.putExtra("section_id", getSection().id);
                }
                intent.putExtra("thread_id", messageThread.id);

                startActivity(intent);


            }
        });

        Notification.removeExtras(getIntent());
    }

    @Subscribe
    public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent e) {
        updateMessageThreadList();
        Tools.debugMessage(getApplicationContext(), "update messages");
    }



    @Override
    protected void onPause()
    {
        super.onPause();

        // Pairs with register in onResume, so no bus events reach this screen while it is paused.
        unregister(this);

    }


    @Override
    protected void onResume() {
        super.onResume();



        register(this);


        // Stored threads are shown first, so the list is filled even offline; the network load
        // runs only with a connection, and its result comes back as a bus event.
        updateMessageThreadList();

        if (Tools.existConnection(this)) {
            loadMessagesThread();
        }

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_messages_thread_list;
    }

    @Override
    protected Section getFakeSectionActive() {
        // Reports the private messages section as the active section for this screen.
        return valrerenContext.getSectionManager().getPrivateMessagesSection();
    }

    @Override
    public void onTaskFinished(Integer taskId, Object taskResults, ApiException taskException) {

    }


}
