package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

/**
 * One tag: white text on a rounded chip in the theme colour.
 */
public class TagTextView extends AppCompatTextView {

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Tools.dpToPx(context, 12));
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // the chip then cannot be built.
        background.setColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(13);
        int h = Tools.dpToPx(context, 10);
        int v = Tools.dpToPx(context, 4);
        setPadding(h, v, h, v);
        // A long tag name stays on one line instead of growing the chip's height.
        setSingleLine(true);
    }
}
