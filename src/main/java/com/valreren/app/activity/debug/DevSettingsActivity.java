package com.valreren.app.activity.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valreren.app.R;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.oauth.Token;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Debug screen listing user, API URL, token and event versions, plus a task list refreshed every 2
 * seconds.
 */
public class DevSettingsActivity extends FragmentActivity {

  ListView dataListView, taskListView;
  DataAdapter dataAdapter;
  TaskAdapter taskAdapter;
  ValrerenContext valrerenContext = ValrerenContext.getInstance();
  UserManager userManager = valrerenContext.getUserManager();
  /**
   * LinkedHashMap keeps rows in insertion order; a repeated key overwrites its row, so two events
   * with the same name show as one.
   */
  LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

  private void initData() {

    if (this.valrerenContext.getApiManager().isUserLogged()) {
      User user = this.valrerenContext.getUserManager().getUser();
      // Assumes a logged user always has a user record with an attendee; otherwise this throws
      // NullPointerException.
      this.data.put("User logged", user.getAttendee().name);
    } else {
      this.data.put("User logged", "no user");
    }

    this.data.put("URL", this.valrerenContext.getAppPref().getApiUrl());
    if (this.valrerenContext.getApiManager().getPreferencesToken() != null) {
      // If the stored token cannot be parsed, the row is still added with an empty value.
      Token t = Token.create(this.valrerenContext.getApiManager().getPreferencesToken());
      this.data.put("key api token", (t != null) ? t.getAccessToken() : "");
    }
    List<AppEvent> events = this.valrerenContext.getAppEventManager().getAllEvents();
    for (AppEvent event : events) {
      // Each event's name becomes a row label and its version the value.
      this.data.put(String.format("%s", event.name), String.format("version: %s", event.version));
    }
  }

  Handler mHandler = new Handler();

  private void updateTasks() {
    // A new adapter is built on each tick rather than notifying the old one, so each refresh shows
    // the current getTasks() list.
    taskAdapter = new TaskAdapter(this, this.valrerenContext.getManagerTask().getTasks());
    taskListView.setAdapter(taskAdapter);
  }

  /**
   * Re-posts itself every 2000 ms; the callback is removed in onDestroy.
   */
  Runnable mHandlerTask = new Runnable() {
    @Override public void run() {
      updateTasks();
      mHandler.postDelayed(mHandlerTask, 2000);
    }
  };

  public void deleteToken(View view) {
    this.valrerenContext.getApiManager().deleteToken();
    Tools.debugMessage(this, "token borrado");
  }

  /**
   * Clears both the stored user and the API token.
   */
  public void logout(View view) {
    userManager.deleteUser();
    this.valrerenContext.getApiManager().deleteToken();
    Tools.debugMessage(this, "usuario borrado");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dev_settings);
    dataListView = (ListView) findViewById(R.id.data);
    // initData runs before the adapter is built because DataAdapter snapshots the keys in its
    // constructor; later additions would not appear.
    this.initData();
    dataAdapter = new DataAdapter(this, this.data);
    dataListView.setAdapter(dataAdapter);

    taskListView = (ListView) findViewById(R.id.taskListView);
    // Called directly for the first fill; each run then schedules the next.
    mHandlerTask.run();
  }

  @Override protected void onDestroy() {
    mHandler.removeCallbacks(mHandlerTask);
    super.onDestroy();
  }

  public void update(View view) {
    // The update screen works on the current event, so one must be selected first.
    if (this.valrerenContext.getCurrentAppEvent() != null) {
      startActivity(new Intent(this, EventUpdateActivity.class));
    } else {
      Tools.debugMessage(this, "tiene que haber un evento seleccionado");
    }
  }

  /**
   * Shows the key/value map; positions map to keys through the array captured at construction.
   */
  private class DataAdapter extends BaseAdapter {

    Context context;
    LinkedHashMap<String, String> data;
    String[] keys;

    public DataAdapter(Context context, LinkedHashMap<String, String> data) {
      this.context = context;
      this.data = data;
      // The key array is fixed here, so getCount and getKey only agree while the map is not
      // changed afterwards.
      this.keys = data.keySet().toArray(new String[data.size()]);
    }

    @Override public int getCount() {
      return this.data.size();
    }

    @Override public String getItem(int i) {
      return this.data.get(this.getKey(i));
    }

    @Override public long getItemId(int i) {
      return i;
    }

    @Override public View getView(final int h, View view, ViewGroup viewGroup) {
      Holder holder;
      // The library invokes this method multiple times. To avoid doing unnecessary work,
      // if a converted view exists, reuse it and just update it with new data
      if (view == null) {
        // The view does not exists, create a new one and wire up the holder
        holder = new Holder();
        // Obtain a new instance of the row view by inflating the layout template

        view = LayoutInflater.from(this.context).inflate(R.layout.part_tab_data_row, viewGroup, false);

        // Obtain child views
        holder.label = (TextView) view.findViewById(R.id.label);
        holder.value = (TextView) view.findViewById(R.id.value);
        // Support the reuse of view by recycling the holder
        view.setTag(holder);
      } else {
        // Obtain the holder
        holder = (Holder) view.getTag();
      }

      // Get the entry according to the specified position
      final String key = this.getKey(h);
      final String data = this.getItem(h);

      holder.label.setText(key);
      holder.value.setText(data);

      return view;
    }

    private String getKey(int i) {
      return this.keys[i];
    }

    class Holder {

      public TextView label, value;
    }
  }

  /**
   * Shows manager tasks; the list is raw-typed and every item is cast to BaseTask.
   */
  private class TaskAdapter extends BaseAdapter {

    Context context;
    ArrayList tasks;

    public TaskAdapter(Context context, ArrayList tasks) {
      this.tasks = tasks;
      this.context = context;
    }

    @Override public int getCount() {
      return this.tasks.size();
    }

    @Override public Object getItem(int i) {
      return this.tasks.get(i);
    }

    @Override public long getItemId(int i) {
      return i;
    }

    @Override public View getView(final int h, View view, ViewGroup viewGroup) {
      Holder holder;
      // The library invokes this method multiple times. To avoid doing unnecessary work,
      // if a converted view exists, reuse it and just update it with new data
      if (view == null) {
        // The view does not exists, create a new one and wire up the holder
        holder = new Holder();
        // Obtain a new instance of the row view by inflating the layout template

        view = LayoutInflater.from(this.context).inflate(R.layout.part_tab_data_row, viewGroup, false);

        // Obtain child views
        holder.label = (TextView) view.findViewById(R.id.label);
        holder.value = (TextView) view.findViewById(R.id.value);
        // Support the reuse of view by recycling the holder
        view.setTag(holder);
      } else {
        // Obtain the holder
        holder = (Holder) view.getTag();
      }

      // Get the task according to the specified position
      BaseTask baseTask = (BaseTask) this.getItem(h);

      // getId() is passed straight to setText; if it returned an int, it would be looked up as a
      // string resource.
      holder.label.setText(baseTask.getId());
      holder.value.setText(
          baseTask.currentTimeSeconds().toString() + "s (" + baseTask.getProgress() + ")(" + baseTask.getStatus()
              + ")");

      return view;
    }

    class Holder {

      public TextView label, value;
    }
  }
}
