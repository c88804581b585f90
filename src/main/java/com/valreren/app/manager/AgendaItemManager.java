package com.valreren.app.manager;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Agenda helpers: the day/hour grouping of the agenda list, favourites (my agenda), the hours of
 * an item and adding an item to the device calendar.
 */
public class AgendaItemManager extends BaseManager {

    public static final String FAVOURITE_TYPE = "agenda_item";

    public AgendaItemManager(Context context) {
        super(context);
    }

    /**
     * Sorts the items by start and puts a day header before the first item of each day and an
     * hour header before the first item of each start time. Null gives an empty list.
     */
    public List<DatableComparator> groupInDays(List<AgendaItem> agendaItems) {
        List<DatableComparator> result = new ArrayList<DatableComparator>();
        if (agendaItems == null) {
            return result;
        }
        List<AgendaItem> sorted = new ArrayList<AgendaItem>(agendaItems);
        Collections.sort(sorted, new Comparator<AgendaItem>() {
            @Override
            public int compare(AgendaItem a, AgendaItem b) {
                return a.getDateToCompare().compareTo(b.getDateToCompare());
            }
        });

        Date lastDay = null;
        Date lastHour = null;
        for (AgendaItem item : sorted) {
            Date start = item.getDateToCompare();
            Date day = startOfDay(start);
            if (!day.equals(lastDay)) {
                result.add(new AgendaDayHeader(day));
                lastDay = day;
                lastHour = null;
            }
            if (!start.equals(lastHour)) {
                result.add(new AgendaHourHeader(start));
                lastHour = start;
            }
            result.add(item);
        }
        return result;
    }

    private Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public boolean isFavourite(AgendaItem agendaItem) {
        return valrerenContext.getFavouriteManager().isFavourite(FAVOURITE_TYPE, agendaItem.id);
    }

    /**
     * "10:00 - 11:30", in the event's time zone.
     */
    public String getHoursRange(AgendaItem agendaItem) {
        return DateHelper.formatDate(context, agendaItem.dateFrom, DateHelper.DATE_FORMAT_HOUR, true)
                + " - " + DateHelper.formatDate(context, agendaItem.dateTo, DateHelper.DATE_FORMAT_HOUR, true);
    }

    /**
     * Opens the device calendar's new-event screen filled with the item; an unknown id does
     * nothing.
     */
    public void addToCalendar(Context context, String agendaItemId) {
        AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(agendaItemId);
        if (agendaItem == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, agendaItem.dateFrom.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, agendaItem.dateTo.getTime())
                .putExtra(CalendarContract.Events.TITLE, agendaItem.title)
                .putExtra(CalendarContract.Events.DESCRIPTION, agendaItem.description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, agendaItem.getMapsToString());
        context.startActivity(intent);
    }
}
