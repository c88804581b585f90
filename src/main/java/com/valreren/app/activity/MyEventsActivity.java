/*
 * Lists the events stored locally with downloaded set to true, grouped by the app event manager.
 * Tapping an event makes it the current event and opens HomeActivity; a long press asks before
 * deleting it. updateList is the single refresh path: it queries through DownloadedFilter, hands
 * the rows to the adapter, notifies the adapter, and then toggles the delete hint. A
 * DataSetObserver on the adapter shows the empty-state text and image when there are no rows.
 * Notification extras, from the launch intent in onResume or from onNewIntent, go through
 * processNotifications before the list is reloaded.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.Filter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyEventsActivity extends ValrerenDrawerActivity {
    TextView noAppEventsInfo;
    ListView eventList;
    AppEventAdapter appEventAdapter;
    ViewGroup downloadEventsContainer;
    /**
     * Container of the delete hint, looked up only after renderDeleteInfo's view has been added in
     * onCreate; until then it is null, and updateDeleteInfo checks for that.
     */
    ViewGroup deletInfo;
    /**
     * Shown and hidden together with noAppEventsInfo by the adapter observer registered in
     * onCreate.
     */
    private CustomImageView noitemImage;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_my_events;
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getMyEventsSection();
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException e) {
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Looks up the referenced event only when the notification carries an eventId. For item type
     * 2, a found event opens HomeActivity only if it is already downloaded; otherwise nothing is
     * launched. A missing or unknown event id is treated as global, and the global notification
     * list opens instead. Every path, including an empty notification, ends by passing getIntent()
     * to removeExtras, not the intent argument.
     */
    private void processNotifications(Intent intent) {
        Notification notification = Notification.getNotificationFromIntent(intent);

        if (!notification.isEmpty()) {
            AppEvent appEvent = null;

            if (notification.eventId != null) {
                appEvent = valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
            }

            // event notification
            if (notification.getItemType() == 2) {
                if (appEvent != null) {
                    if (appEvent.downloaded) {
                        // run the event
                        valrerenContext.setCurrentAppEvent(appEvent);

                        Intent i = new Intent(this, HomeActivity.class);

                        // CLEAR_TOP closes any activities above an existing HomeActivity in the
                        // task instead of stacking a second copy on top of this list.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Forwards the notification data to HomeActivity through populateIntent so
                        // the event screen can act on it.
                        notification.populateIntent(i);

                        startActivity(i);
                    }
                } else {
                    // it's a global notification
                    Intent i = new Intent(this, GlobalNotificationListActivity.class);

                    // The target list is told which section it shows through the section_id extra,
                    // taken from the section manager's global notifications section.
                    i.putExtra("section_id", valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                    notification.populateIntent(i);

                    startActivity(i);
                }
            }
        }

        Notification.removeExtras(getIntent());
    }

    private View renderDownloadEventsAction() {
        // Inflated without a parent; onCreate appends the returned view to
        // downloadEventsContainer.
        View view = getLayoutInflater().inflate(R.layout.part_action_type_1, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.part_action_type_1_image);
        TextView text = (TextView) view.findViewById(R.id.part_action_type_1_text);

        image.setImageResource(R.drawable.ic_icon_download);
        // The tint comes from ColorFaker's default icon color string, parsed with
        // Color.parseColor, so that string must be a colour format parseColor accepts.
        Tools.applyColor(image, Color.parseColor(ColorFaker.default_icon_color()));

        text.setText(R.string.download_events);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyEventsActivity.this, AllEventsActivity.class);

                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * The inflated layout holds part_delete_info_container, which onCreate can find only after
     * this view has been added to the activity's hierarchy.
     */
    private View renderDeleteInfo() {
        View view = getLayoutInflater().inflate(R.layout.part_delete_info, null, false);

        return view;
    }

    /**
     * Uses the ListView adapter's row count, so any rows produced by grouping count too. For
     * example, two downloaded events make the hint VISIBLE, and an empty list makes it GONE.
     */
    private void updateDeleteInfo() {
        if (deletInfo != null) {
            if (eventList.getAdapter().getCount() > 0) {
                deletInfo.setVisibility(View.VISIBLE);
            } else {
                deletInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filters are passed as a map keyed FILTER_CUSTOM. The cast assumes the repository returns an
     * ArrayList. On a null result the adapter keeps its previous items but is still notified, so
     * the empty-state views and the delete hint are re-evaluated either way.
     */
    private void updateList() {
        HashMap<String, Filter> filters = new HashMap<>();

        filters.put("FILTER_CUSTOM", new DownloadedFilter());

        ArrayList<AppEvent> list = (ArrayList<AppEvent>) valrerenContext.getDatabaseManager().getAppEventRepository().getAllByFilter(filters);

        if (list != null) {
            appEventAdapter.setItems(valrerenContext.getAppEventManager().groupEvents(list));
        }

        appEventAdapter.notifyDataSetChanged();

        updateDeleteInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventList = (ListView) findViewById(R.id.events_list);
        noAppEventsInfo = (TextView) findViewById(R.id.no_app_events_info);
        noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);

        appEventAdapter = new AppEventAdapter(this);

        eventList.setAdapter(appEventAdapter);

        // Registered before the first updateList call so that the very first notifyDataSetChanged
        // already sets the empty-state views.
        appEventAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (appEventAdapter.getCount() > 0) {
                    noAppEventsInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                } else {
                    noAppEventsInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                }
            }
        });

        // deletInfo is still null at this point, so the hint is not updated here; the
        // updateDeleteInfo call at the end of onCreate covers it.
        updateList();

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);

                if (item instanceof AppEvent) {
                    AppEvent appEvent = (AppEvent) item;

                    // run the event
                    valrerenContext.setCurrentAppEvent(appEvent);
                    // Update checks are reset only on this manual launch, not on the notification
                    // route in processNotifications.
                    valrerenContext.resetCheckForUpdates();

                    Intent intent = new Intent(MyEventsActivity.this, HomeActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                }
            }
        });

        eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);

                if (item instanceof AppEvent) {
                    final AppEvent appEvent = (AppEvent) item;

                    // On confirm, the current event is cleared and the event is unregistered
                    // through apiTaskFragment. It is then uninstalled locally, the user's
                    // first-open marker is cleared, and the list is reloaded so the row
                    // disappears. The negative listener does nothing, so cancelling only dismisses
                    // the dialog.
                    UITools.alertUser(MyEventsActivity.this, getString(R.string.delete_event), Boolean.TRUE ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            valrerenContext.setCurrentAppEvent(null);

                            apiTaskFragment.unRegisterAppEvent(appEvent.id);

                            valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
                            valrerenContext.getUserManager().getUser().clearFirstOpenEvent();

                            updateList();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }

                // Returning true consumes the long press for every row, including rows that are
                // not an AppEvent.
                return true;
            }
        });

        downloadEventsContainer = (ViewGroup) findViewById(R.id.download_events_container);

        // Appended before the download action, so the hint comes first in the container's child
        // order.
        downloadEventsContainer.addView(renderDeleteInfo());

        deletInfo = (ViewGroup) findViewById(R.id.part_delete_info_container);

        downloadEventsContainer.addView(renderDownloadEventsAction());

        // Now that deletInfo exists, the hint is set to match the rows already loaded.
        updateDeleteInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processNotifications(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the notification is processed, so an event it opens stays current.
        valrerenContext.setCurrentAppEvent(null);
        processNotifications(getIntent());
        updateList();
    }

    /**
     * Restricts the repository query to rows whose downloaded column is true; the Where-only
     * overload adds nothing, and getValue returns null.
     */
    private class DownloadedFilter extends Filter {

        @Override
        public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
            where.and(where, where.eq("downloaded", Boolean.TRUE));
        }

        @Override
        public void applyFilter(Where where) {
        }

        @Override
        public String getValue() {
            return null;
        }
    }
}
