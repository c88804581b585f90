/*
 * Shows a segmented selector of options inside a translucent rounded container drawn on the theme
 * UI colour. setOptions supplies the list, and setSelectedItem or a tap picks a key. Each
 * selection rebuilds every option view from scratch and marks active the one whose key equals the
 * selected key. Taps also notify the registered OptionClickListener, while setSelectedItem does
 * not.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;

import java.util.ArrayList;

import ui.TypeOptionView;
import app.util.AppUtils;

public class ListTypeView extends LinearLayout {

    /**
     * Must be set before setSelectedItem is called or an option is tapped, because renderOptions
     * iterates this list.
     */
    private ArrayList<Option> options;
    private final ViewGroup optionsContainer;
    private String selectedItem;
    private OptionClickListener listener;

    /**
     * The new key is stored and drawn before the listener is called, so a listener that reads
     * getSelectedItem already sees the new value.
     */
    private void selectItem(String key){
        selectedItem = key;
        renderOptions();

        if(listener != null){
            listener.onOptionClick(selectedItem);
        }
    }


    public interface OptionClickListener{
        void onOptionClick(String selectedOption);
    }

    public ListTypeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_attendee_list_type_view, this, true);

        setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));

        optionsContainer = (ViewGroup) findViewById(R.id.optionsContainer);

        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
        shape.setColor(Color.WHITE);
        // Alpha 51 out of 255, about 20% opacity, lets the theme background show through the white
        // fill.
        shape.setAlpha(51);

        optionsContainer.setBackground(shape);
    }

    private void renderOptions() {
        // Clearing first stops each render from stacking new option views on top of the previous
        // ones.
        optionsContainer.removeAllViews();

        for(Option option : options){
            TypeOptionView optionView = new TypeOptionView(getContext(), null);
            optionView.setText(option.getTitle());
            optionView.setIcon(option.getIconRes());
            optionView.setLayoutDirection(option.isRtl() ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
            // A null selectedItem matches no key, so every option renders inactive.
            optionView.setActive(option.getKey().equals(selectedItem));
            optionView.setOnClickListener(v -> onItemClick(option, v));
            // Weight 1 on every option splits the container's spare width evenly among them.
            optionView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));

            optionsContainer.addView(optionView);
            optionView.render();
        }
    }

    public void setSelectedItem(String key){
        selectedItem = key;
        renderOptions();
    }

    private void onItemClick(Option item, View view) {
        selectItem(item.getKey());
    }

    /**
     * Only stores the list. Nothing is drawn until setSelectedItem or a tap triggers
     * renderOptions.
     */
    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public String getSelectedItem(){
        return selectedItem;
    }

    public void setOnClickOptionListener(OptionClickListener listener) {
        this.listener = listener;
    }

    public static class Option {
        private Integer iconRes;
        private String key;
        private String title;
        private boolean rtl;

        public Option(String key, String title, Integer iconRes, boolean rtl) {
            this.key = key;
            this.title = title;
            this.iconRes = iconRes;
            this.rtl = rtl;
        }

        /**
         * Convenience form with no icon and rtl set to false.
         */
        public Option(String key, String title) {
            this(key, title, null, false);
        }

        public Integer getIconRes() {
            return iconRes;
        }

        public String getKey(){
            return key;
        }

        public String getTitle(){
            return title;
        }

        public boolean isRtl() { return rtl; }
    }
}
