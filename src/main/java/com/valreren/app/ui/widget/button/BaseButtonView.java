/*
 * Builds a horizontal, centred, clickable row holding an icon and a label on a rounded, filled
 * background. The icon starts hidden and is only shown through setCustomIconDrawable, while the
 * label text comes from the layout's android:text or from setText. setColors repaints the
 * background and the label, and it tints the icon only if the icon already has a drawable, so an
 * icon set later is tinted only by a later setColors call, as the subclasses do.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.utils.Tools;

/**
 * A button made of an optional icon and a label, on a rounded background. The label can come
 * from android:text in a layout. The subclasses give it its colours.
 */
public class BaseButtonView extends LinearLayout {

    /**
     * Protected so that subclasses can restyle the icon and the label directly.
     */
    protected final ImageView icon;
    protected final TextView label;

    public BaseButtonView(Context context) {
        this(context, null);
    }

    public BaseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        int padding = Tools.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);

        icon = new ImageView(context);
        int size = Tools.dpToPx(context, 20);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = Tools.dpToPx(context, 8);
        // The icon starts hidden, so a button without an icon has no empty 20dp slot or 8dp gap
        // before its label.
        icon.setVisibility(GONE);
        addView(icon, iconParams);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Only android:text is requested, so it sits at index 0. The array is recycled
            // straight after the read, and a missing attribute leaves the label empty.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                label.setText(text);
            }
        }
        // Default look: an opaque blue fill with white text. Subclass constructors run after this
        // and can replace it.
        setColors(0xFF1565C0, 0xFFFFFFFF);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    public void setCustomIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        // A null drawable hides the icon again, and the label is then centred alone.
        icon.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    protected void setColors(int background, int text) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Tools.dpToPx(getContext(), 5));
        shape.setColor(background);
        setBackground(shape);
        label.setTextColor(text);
        // The tint is skipped while the icon is empty, which is always the case during the
        // constructor's call.
        if (icon.getDrawable() != null) {
            Tools.applyColor(icon, text);
        }
    }
}
