/*
 * AppCompat button whose colours are set after inflation: applyColors uses the ThemeColors primary
 * colour as a flat background and its text colour for the label.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.ThemeColors;

public class ButtonView extends AppCompatButton {
    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyColors(ThemeColors colors){
        this.setBackgroundColor(colors.getPrimaryColor());
        this.setTextColor(colors.getTextColor());
    }
}
