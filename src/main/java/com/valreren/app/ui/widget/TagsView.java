/*
 * Stacks a title, a PredicateLayout of TagTextView chips and a fallback text vertically. setTitle
 * fills the title, and setTags rebuilds the chips and shows either the chip area or the fallback
 * text, never both.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

import java.util.List;

/**
 * A titled block of tags (the match interests of a profile): the title over the tags as chips,
 * or over the given text when there are none.
 */
public class TagsView extends LinearLayout {

    private final TextView title;
    private final PredicateLayout tags;
    private final TextView empty;

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(context.getResources().getColor(R.color.info_text_color));
        title.setTextSize(16);
        addView(title);
        tags = new PredicateLayout(context);
        tags.setPadding(0, Tools.dpToPx(context, 6), 0, 0);
        // The chip area takes the full width of this block and only the height its chips need.
        addView(tags, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        empty = new TextView(context);
        addView(empty);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTags(List<String> names, String emptyText) {
        // Old chips are dropped first, so a second setTags call replaces the tags instead of
        // adding to them; names must not be null.
        tags.removeAllViews();
        for (String name : names) {
            TagTextView tag = new TagTextView(getContext(), null);
            tag.setText(name);
            tags.addView(tag, new ViewGroup.LayoutParams(Tools.dpToPx(getContext(), 6), Tools.dpToPx(getContext(), 6)));
        }
        // With no names the chip area is gone and the fallback text shows; with names it is the
        // other way round. The fallback text is set in both cases, so it is ready if the list
        // later empties.
        boolean none = names.isEmpty();
        tags.setVisibility(none ? GONE : VISIBLE);
        empty.setVisibility(none ? VISIBLE : GONE);
        empty.setText(emptyText);
    }
}
