/*
 * Abstract card-styled container. The constructor inflates a shared frame layout into itself, then
 * inflates the subclass layout from getLayout into that frame's content area. It then sets a
 * rounded, bordered light-blue background and tints the frame's icon. Subclasses only supply the
 * inner layout id.
 */
package com.valreren.app.next.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.valreren.app.R;

public abstract class LayoutCardView extends LinearLayout {

    public LayoutCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.next_app_info_view, this, true);
        ViewGroup content = findViewById(R.id.content);
        // getLayout runs inside the superclass constructor, before subclass fields are
        // initialized, so implementations must return a value that does not depend on instance
        // state.
        inflater.inflate(getLayout(), content, true);
        GradientDrawable bkg = new GradientDrawable();
        // Corner radius of 5 dp and a 2 dp stroke, both converted to pixels.
        bkg.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
        bkg.setStroke(AppUtils.dpToPx(getContext(), 2), Color.parseColor("#d1deff"));
        bkg.setColor(Color.parseColor("#f0f4ff"));
        setBackground(bkg);
        // The shared frame layout must contain an ImageView with id icon, since its drawable is
        // tinted here.
        AppUtils.applyMultiplyTint(((ImageView) findViewById(R.id.icon)).getDrawable(), Color.parseColor("#4879fd"));
    }

    protected abstract int getLayout();

}
