package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;

import java.util.Date;

/**
 * The strip of days over the agenda list: one cell per day (millisecond timestamps of the day's
 * start, in order) with the weekday and the date; the active day is drawn in the theme colour.
 */
public class DayMenuAdapter2 extends BaseListAdapter {

    private Long activeDay;

    public DayMenuAdapter2(Context context) {
        super(context);
    }

    @Override
    protected int executeCompare(Object a, Object b) {
        return ((Long) a).compareTo((Long) b);
    }

    public void setActiveDay(Long activeDay) {
        this.activeDay = activeDay;
    }

    public boolean hasDay(long day) {
        return items.contains(day);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_day, parent, false);
        Long day = (Long) getItem(position);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(DateHelper.formatDate(context, new Date(day), "EEE dd", true));
        if (day.equals(activeDay)) {
            name.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        } else {
            name.setBackgroundColor(context.getResources().getColor(R.color.filter_background));
        }
        return view;
    }
}
