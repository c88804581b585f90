/*
 * Shows a searchable list of locally stored apps. Each edit in the search field transliterates the
 * query to ASCII, asks the app repository for a matching cursor and installs a fresh
 * SearchResultAdapter on the list. The adapter inflates one row per result, keeps the row's views
 * in a ViewHolder tag, and binds the title, the current event's date range and a bordered image
 * loaded with Picasso. onResume reruns the last query, and tapping a row opens AppDetailActivity
 * with that app's id.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.valreren.app.BitmapBorderTransformation;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.sf.junidecode.Junidecode;

public class AppSearchActivity extends FragmentActivity {

    ListView resultsList;
    private EditText searchTextEditView;
    private ValrerenContext valrerenContext;
    /**
     * Last query as actually sent to the repository, after transliteration; it stays null until
     * the user types, so the first onResume searches with null.
     */
    private String searchText;

    private void updateAppList(String searchText) {
        this.searchText = searchText;
        // Junidecode maps non-ASCII characters to ASCII approximations; a null query skips this
        // step and reaches searchApps as null.
        if (searchText != null) {
            this.searchText = Junidecode.unidecode(searchText);
        }

        final Cursor cursor = valrerenContext.getDatabaseManager().getAppRepository().searchApps(this.searchText);
        // A new adapter replaces the old one on every call, so each keystroke shows a whole fresh
        // result set rather than an incremental change.
        final CursorAdapter oldAdapter = (CursorAdapter) resultsList.getAdapter();
        SearchResultAdapter adapter = new SearchResultAdapter(this, cursor, 0);
        resultsList.setAdapter(adapter);
        if (oldAdapter != null && oldAdapter.getCursor() != null) {
            oldAdapter.getCursor().close();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valrerenContext = ValrerenContext.getInstance();

        setContentView(R.layout.activity_app_search);

        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resultsList = (ListView) findViewById(R.id.resultsList);
        searchTextEditView = (EditText) findViewById(R.id.searchTextEditView);
        TextWatcher eventTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, deletions included, so the list is requeried per character;
                // clearing the field sends an empty string, not null.
                updateAppList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchTextEditView.addTextChangedListener(eventTextWatcher);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
                final CursorAdapter adapter = (CursorAdapter) listView.getAdapter();
                // CursorAdapter.getItem moves the shared cursor to the clicked row and returns it,
                // so getAppFromCursor reads that row's columns.
                final Cursor appCursor = (Cursor) adapter.getItem(position);
                final App app = App.getAppFromCursor(appCursor);
                final Intent intent = new Intent(AppSearchActivity.this, AppDetailActivity.class);
                intent.putExtra("id", app.id);
                AppSearchActivity.this.startActivity(intent);

            }
        });

        ImageView image = (ImageView) findViewById(R.id.backButtonImage);
        if (image != null) {
            // Color.parseColor throws IllegalArgumentException on a malformed colour string, so
            // the configured button colour must be a valid colour value.
            Tools.applyColor(image, Color.parseColor(valrerenContext.getAppButtonColor()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is built with flags 0, so no content observer is registered; returning to
        // the screen requeries explicitly with the stored text to pick up changes.
        updateAppList(searchText);
    }


    private class SearchResultAdapter extends CursorAdapter {

        /**
         * Row views found once in newView and stored as the row's tag, so bindView skips
         * findViewById when rows are reused; newView fills name, dates and icon.
         */
        private class ViewHolder {
            ImageView icon;
            TextView name;
            TextView dates;
            Button open;
            Button download;
        }

        private ArrayList<App> apps;

        public SearchResultAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View layout, Context context, Cursor cursor) {
            // The tag is always a ViewHolder because every row of this adapter comes from newView.
            ViewHolder holder = (ViewHolder) layout.getTag();
            App app = App.getAppFromCursor(cursor);

            holder.name.setText(app.title);

            // The date line is built only when the repository returns an event for this app; both
            // ends are formatted as dd/MM/yyyy in that event's own timezone and joined with a
            // dash.
            AppEvent currentEvent = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneByAppId(app.id);
            if (currentEvent != null) {
                holder.dates.setText(DateHelper.formatDate2(getApplicationContext(), currentEvent.dateFrom, "dd/MM/yyyy", currentEvent.timezone)
                        + " - " + DateHelper.formatDate2(getBaseContext(), currentEvent.dateTo, "dd/MM/yyyy", currentEvent.timezone));
            } else {
                holder.dates.setText("");
            }

            // Loads the horizontal photo URL and applies the border transformation with a grey
            // colour and two dp values converted to pixels for the screen density; fit() then
            // scales the bitmap to the ImageView's measured size.
            Picasso.get()
                    .load(app.horizontal_photo_url)
                    .transform(new BitmapBorderTransformation(Tools.dpToPx(getBaseContext(), 1), Tools.dpToPx(getBaseContext(), 11), Color.parseColor("#C2C2C2")))
                    .fit()
                    .into(holder.icon);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.part_detail_list_item_type_7, null);
            ViewHolder holder = new ViewHolder();
            holder.name = layout.findViewById(R.id.name);
            holder.dates = layout.findViewById(R.id.dates);
            holder.icon = layout.findViewById(R.id.icon);
            layout.setTag(holder);
            return layout;
        }
    }

}
