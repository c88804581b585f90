package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A bottom action whose look follows a state (attending or not): configure sets its label,
 * background colour, label/icon colour and icon.
 */
public class ButtonType3View extends BaseButtonView {

    public ButtonType3View(Context context) {
        this(context, null);
    }

    public ButtonType3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(String text, int backgroundColor, int textColor, Drawable iconDrawable) {
        setText(text);
        setCustomIconDrawable(iconDrawable);
        setColors(backgroundColor, textColor);
    }
}
