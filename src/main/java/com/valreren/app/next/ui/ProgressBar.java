/*
 * Platform progress bar that can be recoloured after inflation: applyTint tints the indeterminate
 * animation with the theme's base colour in every state.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.util.ThemeColors;

public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyTint(ThemeColors colors) {
        setIndeterminateTintList(ColorStateList.valueOf(colors.getBaseColor()));
    }
}
