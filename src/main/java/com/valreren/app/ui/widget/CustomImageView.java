package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

/**
 * ImageView that takes the app's colour roles: the colour attributes of CustomLinearLayout set in
 * a layout, and applyColor / setImageDrawableColor tint the picture in the theme colour.
 */
public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            ColorFaker.processAttributtes(this, attrs);
        }
    }

    public void applyColor() {
        Tools.applyColor(this, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    public void setImageDrawableColor(Drawable drawable) {
        setImageDrawable(drawable);
        applyColor();
    }
}
