package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Drop-down day menu of the list screens: an "all days" entry first (its item is null), then the
 * days of the current event's agenda in order, as millisecond timestamps of their start. The
 * active day, or "all days" when none is active, carries the check icon.
 */
public class DayMenuAdapter extends BaseListAdapter {

    private Long activeDay;

    public DayMenuAdapter(Context context) {
        super(context);
        List<Long> days = new ArrayList<>();
        if (valrerenContext.getCurrentAppEvent() != null) {
            ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository()
                    .getAllByFilter(valrerenContext.getCurrentAppEvent().id, null);
            for (Object o : valrerenContext.getAgendaItemManager().groupInDays(agendaItems)) {
                if (o instanceof AgendaDayHeader) {
                    days.add(((AgendaDayHeader) o).getDateToCompare().getTime());
                }
            }
        }
        setItems(days);
    }

    /** The "all days" entry is put first after sorting, as the tag menu does with "all tags". */
    @Override
    public void sort() {
        super.sort();
        items.add(0, null);
    }

    @Override
    protected int executeCompare(Object a, Object b) {
        return ((Long) a).compareTo((Long) b);
    }

    public void setActiveDay(Long activeDay) {
        this.activeDay = activeDay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_tag, null);
        Long day = (Long) getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.filter_item_icon);
        boolean checked = day == null ? activeDay == null : day.equals(activeDay);
        icon.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        ((TextView) view.findViewById(R.id.name)).setText(day == null ? context.getString(R.string.all_days)
                : DateHelper.formatDate(context, new Date(day), "dd/MM/yyyy", true));
        return view;
    }
}
