/*
 * Shows a section's agenda items as a list that switches between the full agenda and the user's
 * own favourited items. Two buttons added to the activity's bottomActions bar flip the
 * showMyAgenda flag, recolour themselves, show or hide the filters and call updateList. updateList
 * queries the agenda repository, groups the items by day and, in the full view, keeps only the tag
 * manager's active day. A long press adds or removes an item from the user's agenda, asking first
 * when it overlaps one already there. The flag survives recreation through the saved state and is
 * reapplied in onResume.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.MyAgendaFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AgendaListFragment extends ValrerenListFragment {

    /**
     * Bundle key under which onSaveInstanceState stores showMyAgenda and onViewStateRestored reads
     * it back.
     */
    private static final String SHOW_MY_AGENDA = "com.valreren.app.fragment.AgendaListFragment.SHOW_MY_AGENDA";

    View buttonAgenda;
    View buttonMyAgenda;
    ViewGroup bottomActions;
    private View agendaButtons;
    /**
     * True while the personal agenda is shown; it decides the query in updateList, whether search
     * is offered and which empty-list message is used.
     */
    Boolean showMyAgenda = false;

    /**
     * Inflates the two-button bar without a parent and gives it a rectangle background in the
     * configured theme colour. The personal button calls showMyAgenda and the other calls
     * hideMyAgenda, and both buttons are kept in fields that those two methods recolour.
     */
    private View renderAgendaButtons() {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.agenda_buttons, null);

        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(Color.parseColor(ColorFaker.getConfig().theme_ui_color));
        shape.getPaint().setStrokeWidth(Tools.dpToPx(getContext(), 1));
        rootView.setBackgroundDrawable(shape);

        buttonMyAgenda =  rootView.findViewById(R.id.myAgendaButton);
        TextView myAgendaText = (TextView) buttonMyAgenda.findViewById(R.id.myAgendaText);
        myAgendaText.setText(getTitleMyAgenda());
        buttonMyAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyAgenda();
            }
        });

        buttonAgenda = rootView.findViewById(R.id.agendaButton);
        TextView agendaText = (TextView) buttonAgenda.findViewById(R.id.agendaText);
        agendaText.setText(getTitleAgenda());

        buttonAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMyAgenda();
            }
        });
        return rootView;

    }

    /**
     * Switches to the full agenda. The full-agenda button gets the theme colour as background with
     * final_color_1 text and icon, and the personal button gets the reverse, so the selected one
     * appears filled. Filters are shown again before the list is rebuilt.
     */
    private void hideMyAgenda() {
        getActivity().setTitle(getTitleAgenda());
        this.showMyAgenda = false;
        buttonMyAgenda.setBackgroundColor(getResources().getColor(R.color.final_color_1));
        ((TextView) buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        Tools.applyColor((ImageView) buttonMyAgenda.findViewById(R.id.myAgendaImage), Color.parseColor(ColorFaker.get_theme_ui_color()));

        buttonAgenda.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        ((TextView) buttonAgenda.findViewById(R.id.agendaText)).setTextColor(getResources().getColor(R.color.final_color_1));
        Tools.applyColor((ImageView) buttonAgenda.findViewById(R.id.agendaImage), getResources().getColor(R.color.final_color_1));
        showFilters();
        updateList();
    }

    /**
     * Mirror of hideMyAgenda for the personal agenda; filters are hidden because updateList does
     * not use them in this mode.
     */
    private void showMyAgenda() {
        getActivity().setTitle(getTitleMyAgenda());
        this.showMyAgenda = true;
        buttonMyAgenda.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        ((TextView) buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(getResources().getColor(R.color.final_color_1));
        Tools.applyColor((ImageView) buttonMyAgenda.findViewById(R.id.myAgendaImage), getResources().getColor(R.color.final_color_1));

        buttonAgenda.setBackgroundColor(getResources().getColor(R.color.final_color_1));
        ((TextView) buttonAgenda.findViewById(R.id.agendaText)).setTextColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        Tools.applyColor((ImageView) buttonAgenda.findViewById(R.id.agendaImage), Color.parseColor(ColorFaker.get_theme_ui_color()));
        hideFilters();
        updateList();
    }

    private String getTitleAgenda() {
        return getSection().name;
    }

    /**
     * Search is offered only in the full agenda, since the personal view is queried without the
     * shared filters.
     */
    @Override
    protected boolean hasSearch() {
        return !showMyAgenda;
    }

    @SuppressLint("StringFormatMatches")
    private String getTitleMyAgenda() {
        return String.format(getString(R.string.my_agenda), getSection().name);
    }

    @Override
    protected com.valreren.app.filter.Filter getQueryFilter(String query) {
        return new SearchFilter(query);
    }

    /**
     * Asks before adding an item that overlaps one already in the user's agenda; the cancel button
     * does nothing.
     */
    @SuppressLint("StringFormatMatches")
    private void warningToAddFavourite(final AgendaItem agendaItem) {
        UITools.alertUser(getActivity(), String.format(getString(R.string.my_agenda_coincident_item), getSection().name), true,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is only opened for an item that is not yet a favourite, so
                        // toggling adds it; the adapter is then told to redraw.
                        valrerenContext.getFavouriteManager().toggleFavourite(agendaItem.id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getString(R.string.add)
        );
    }

    @Override
    protected ListAdapter getAdapter() {
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new AgendaListAdapter(getActivity(), categoryId,
                false);
    }

    /**
     * In the personal view the empty message names the section instead of using the generic text.
     */
    @Override
    @SuppressLint("StringFormatMatches")
    protected String getNoItemsMessage() {
        if (!showMyAgenda) {
            return super.getNoItemsMessage();
        } else {
            return String.format(getString(R.string.my_agenda_no_items_info_android), getSection().name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The bar belongs to the activity layout, not to this fragment's view, so it outlives the
        // fragment's view.
        bottomActions = (ViewGroup) getActivity().findViewById(R.id.bottomActions);

        // With the personal agenda disabled in config the bar is hidden, though the buttons are
        // still added to it below.
        if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            bottomActions.setVisibility(View.GONE);
        }
        // onCreateView can run again for the same fragment instance; removing the earlier button
        // bar keeps the activity bar from holding two copies.
        if (agendaButtons != null) {
            bottomActions.removeView(agendaButtons);
        }
        agendaButtons = renderAgendaButtons();
        bottomActions.addView(agendaButtons);

        // Long press toggles the pressed item's membership in the user's agenda, but only when the
        // feature is enabled; rows holding objects other than AgendaItem are ignored.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
                    Object o = adapterView.getItemAtPosition(i);

                    if (o instanceof AgendaItem) {
                        final AgendaItem agendaItem = (AgendaItem) o;
                        String id = agendaItem.id;

                        // Adding checks for a time overlap first; removal never asks.
                        if (!valrerenContext.getFavouriteManager().isFavourite("agenda_item", id)) {
                            if (!valrerenContext.getFavouriteManager().isAgendaItemOverlap(agendaItem)) {
                                valrerenContext.getFavouriteManager().toggleFavourite(id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                            } else {
                                // Show warning
                                warningToAddFavourite(agendaItem);
                            }

                        } else {
                            valrerenContext.getFavouriteManager().toggleFavourite(id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        }
                        // The list is rebuilt at once, while the overlap dialog, if shown, is
                        // still open; its own callback refreshes the adapter after the user
                        // confirms.
                        updateList();
                    }
                }
                // Returning true consumes the long press in every case, even when the feature is
                // disabled.
                return true;
            }
        });

        return v;
    }

    /**
     * Reapplies the current mode each time the fragment resumes, restoring title, button colours,
     * filter visibility and list; after recreation the flag has already been set by
     * onViewStateRestored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showMyAgenda) {
            showMyAgenda();
        } else {
            hideMyAgenda();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_MY_AGENDA, showMyAgenda);
    }

    /**
     * A null bundle means a fresh start, so the flag keeps its default of false.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null) {
            showMyAgenda = savedInstanceState.getBoolean(SHOW_MY_AGENDA);
        }
    }

    @Override
    public void updateList() {
        // The active day is looked up per section type from the intent; null or 0 means no day is
        // selected.
        String type = getActivity().getIntent().getStringExtra("section_type");
        Long activeDay = valrerenContext.getTagManager().getActiveDay(type);

        // Drops any FILTER_CUSTOM entry from the shared filters so the full agenda query never
        // carries a custom filter.
        if (filters.containsKey("FILTER_CUSTOM")) {
            filters.remove("FILTER_CUSTOM");
        }

        // The personal view queries with a fresh map holding only MyAgendaFilter, so search and
        // tag filters in the shared map do not apply there.
        ArrayList<AgendaItem> agendaItems = showMyAgenda ? valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id,
                new HashMap<String, Filter>() {{
                    put("FILTER_CUSTOM", new MyAgendaFilter());
                }}) :
                valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);

        List<DatableComparator> sortedList = valrerenContext.getAgendaItemManager().groupInDays(agendaItems);
        List<DatableComparator> filterList = new ArrayList<>();

        // Keeps items dated in the half-open range from activeDay up to activeDay plus one day;
        // with activeDay at a midnight, an item at 09:00 that day stays and one at midnight the
        // next day is dropped.
        if (!showMyAgenda && activeDay != null && activeDay != 0) {
            for (DatableComparator item : sortedList) {
                // A new calendar per item is needed because the add below moves it forward a day.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(new Date(activeDay));
                if (item.getDateToCompare().compareTo(calendar.getTime()) >= 0) {
                    calendar.add(GregorianCalendar.DATE, 1);
                    if (item.getDateToCompare().compareTo(calendar.getTime()) < 0) {
                        filterList.add(item);
                    }
                }
            }
            sortedList = filterList;
        }

        ((BaseListAdapter) baseListAdapter).setItems(sortedList);
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    /**
     * Tag selection adds a Tag2Filter to the shared filters, which only the full agenda query
     * uses.
     */
    @Override
    public void initTagFilter(String tagId){
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository(), tagId));
    }
}
