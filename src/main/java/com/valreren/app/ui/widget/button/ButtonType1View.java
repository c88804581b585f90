package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.valreren.app.helper.ColorFaker;

/**
 * Main action of a detail screen (download the event, open the document): white label and icon
 * on the theme colour.
 */
public class ButtonType1View extends BaseButtonView {

    public ButtonType1View(Context context) {
        this(context, null);
    }

    public ButtonType1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(Color.parseColor(ColorFaker.get_theme_ui_color()), Color.WHITE);
    }

    @Override
    public void setCustomIconDrawable(android.graphics.drawable.Drawable drawable) {
        super.setCustomIconDrawable(drawable);
        setColors(Color.parseColor(ColorFaker.get_theme_ui_color()), Color.WHITE);
    }
}
