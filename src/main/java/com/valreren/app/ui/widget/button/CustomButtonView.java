/*
 * Replaces the filled background set by the base constructor with a white rounded shape outlined
 * 1dp in the theme colour, and gives the label that same theme colour.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.valreren.app.helper.ColorFaker;

/**
 * A plain button declared in a layout with its android:text, outlined in the theme colour.
 */
public class CustomButtonView extends BaseButtonView {

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int theme = Color.parseColor(ColorFaker.get_theme_ui_color());
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setCornerRadius(com.valreren.app.utils.Tools.dpToPx(context, 5));
        shape.setColor(Color.WHITE);
        shape.setStroke(com.valreren.app.utils.Tools.dpToPx(context, 1), theme);
        setBackground(shape);
        // Only the label is recoloured here. An icon set later through setCustomIconDrawable is
        // not tinted, because setColors is not called again.
        label.setTextColor(theme);
    }
}
