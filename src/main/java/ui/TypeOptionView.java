/*
 * Rounded option chip with an optional icon and a text label, inflated from its own layout.
 * setActive, setIcon and setText only store values, and render must be called afterwards to apply
 * them. When active, the chip has a white background, black text and an icon tinted with the theme
 * color. When inactive, it has a transparent background, white text and a white tint.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;

public class TypeOptionView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    private boolean active = false;
    private String text;
    private Drawable icon;

    public TypeOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_attendee_list_type_option_view, this, true);

        this.iconView = findViewById(com.daasuu.bl.R.id.icon);
        this.textView = findViewById(R.id.optionText);
    }

    public void render() {

        // These are ARGB color ints: 0 is fully transparent, -1 is opaque white (0xFFFFFFFF) and
        // -16777216 is opaque black (0xFF000000).
        int backgroundColor = 0;
        int textColor = -1;
        if (this.active) {
            backgroundColor = -1;
            textColor = -16777216;
        }

        GradientDrawable gd = new GradientDrawable();
        // The 5dp corner radius is converted to pixels for the current screen density.
        gd.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
        gd.setColor(backgroundColor);

        setBackground(gd);

        this.textView.setText(this.text);
        this.textView.setTextColor(textColor);

        if (this.icon != null) {
            int tint = -1;
            // Color.parseColor throws IllegalArgumentException if the theme color string cannot be
            // parsed.
            if (this.active) tint = Color.parseColor(ColorFaker.get_theme_ui_color());

            AppUtils.applyMultiplyTint(this.icon, tint);

            this.iconView.setVisibility(VISIBLE);
            this.iconView.setImageDrawable(this.icon);
        } else {
            // When there is no icon, the view is removed from the layout rather than only hidden,
            // so the text takes its space.
            this.iconView.setVisibility(GONE);
        }

    }

    /**
     * Does not redraw the chip, and render must be called for the change to show.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setIcon(Integer iconRes) {
        // The icon is cleared first so that a null argument removes it, which makes render hide
        // the icon view.
        this.icon = null;

        if (iconRes != null)
            this.icon = ContextCompat.getDrawable(getContext(), iconRes);
    }

    public void setText(String text) {
        this.text = text;
    }

}
