/*
 * Builds a tappable login-option row: the constructor inflates a layout holding a title, a text
 * line and an icon, then styles them in code. The background is a white rounded rectangle outlined
 * in the primary colour and wrapped in a gray ripple. The title and the icon background take the
 * primary colour, while the text line stays gray. setTitle and setText can be called at any time
 * afterwards, and each hides its line when given null.
 */
package com.valreren.app.next.sso;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

import app.util.AppUtils;

public class SsoButton extends LinearLayout {

    /**
     * Looked up by id after the inflate call has attached the layout to this view, so both always
     * point into that inflated layout.
     */
    private final TextView textView;
    private final TextView titleView;

    public SsoButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.next_sso_sso_button, this, true);
        titleView = findViewById(R.id.custom_title);
        textView = findViewById(R.id.custom_text);

        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(Tools.dpToPx(getContext(), 5));
        shape.setColor(Color.WHITE);
        shape.setStroke(AppUtils.dpToPx(context, 2), getPrimaryColor());
        // With a null mask, RippleDrawable bounds the ripple by its content layer, which here is
        // the rounded outlined shape.
        setBackground(createRippleDrawable(Color.GRAY, shape, null));

        applyTitleColor();
        applyTextColor();
        setupIcon();
    }

    private void setupIcon() {
        View img = findViewById(R.id.icon);

        GradientDrawable shape =  new GradientDrawable();
        // A 40 dp corner radius gives the icon background strongly rounded ends, unlike the 5 dp
        // corners of the row itself.
        shape.setCornerRadius(Tools.dpToPx(getContext(), 40));
        shape.setColor(getPrimaryColor());

        img.setBackground(shape);
    }

    /**
     * Null hides the line with GONE, so it takes no space in the layout. Any other value, even an
     * empty string, makes it visible again.
     */
    public void setText(String text){
        if(text != null){
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }else{
            textView.setVisibility(GONE);
        }
    }


    public void setTitle(String title){
        if(title != null){
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }else{
            titleView.setVisibility(GONE);
        }
    }

    private void applyTextColor() {
        textView.setTextColor(Color.GRAY);
    }

    private void applyTitleColor() {
        titleView.setTextColor(getPrimaryColor());
    }

    public static RippleDrawable createRippleDrawable(int color, Drawable rippleBackground, Drawable rippleMask) {
        // ColorStateList uses the first entry whose states match. Any enabled view, pressed or
        // not, therefore gets the given colour, and a disabled one falls to the second entry and
        // gets 0, which is transparent.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{color, 0, 0, 0};

        return new RippleDrawable(
                new ColorStateList(states, colors),
                rippleBackground,
                rippleMask);
    }

    /**
     * The string is parsed again on every call, and Color.parseColor throws
     * IllegalArgumentException for a malformed colour string.
     */
    private int getPrimaryColor(){
        return Color.parseColor(ColorFaker.button_color());
    }
}
