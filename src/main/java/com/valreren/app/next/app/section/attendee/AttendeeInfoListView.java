/*
 * Card view whose only customisation is choosing which layout resource the LayoutCardView base
 * class uses for an attendee's info section.
 */
package com.valreren.app.next.app.section.attendee;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.next.app.LayoutCardView;

public class AttendeeInfoListView extends LayoutCardView {
    public AttendeeInfoListView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.next_app_section_atendee_attendee_info_view;
    }

}
