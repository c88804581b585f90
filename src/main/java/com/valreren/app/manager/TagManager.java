package com.valreren.app.manager;

import android.content.Context;

import java.util.HashMap;

/**
 * Remembers, per section type, the tag and the day the user picked to filter its list, while
 * the process lives. Opening a section from the menu clears both.
 */
public class TagManager extends BaseManager {

    private HashMap<String, String> activeTags = new HashMap<String, String>();
    private HashMap<String, Long> activeDays = new HashMap<String, Long>();

    public TagManager(Context context) {
        super(context);
    }

    public String getActiveTag(String sectionType) {
        return activeTags.get(sectionType);
    }

    /**
     * A null tag id removes the section's tag filter.
     */
    public void setActiveTag(String sectionType, String tagId) {
        activeTags.put(sectionType, tagId);
    }

    public Long getActiveDay(String sectionType) {
        return activeDays.get(sectionType);
    }

    /**
     * day is the start of the day in epoch milliseconds; null removes the day filter.
     */
    public void setActiveDay(String sectionType, Long day) {
        activeDays.put(sectionType, day);
    }

    public void cleanTags() {
        activeTags.clear();
    }

    public void cleanDays() {
        activeDays.clear();
    }
}
