/*
 * Turns theme colour names into colour strings held in the app's current configuration and applies
 * them to views from XML attributes. Many role-specific getters are aliases that return
 * theme_ui_color, while others read their own config field. getColorByString maps a name to one of
 * these getters. processAttributtes reads a view's custom attributes, resolves each one through
 * getColorByString, and parses the result with Color.parseColor to set the background, text or
 * image colour.
 */
package com.valreren.app.helper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.utils.Tools;

public class ColorFaker {

    /**
     * Reads the config fresh on every call, so colours follow whatever config ValrerenContext holds
     * at that moment.
     */
    public static AppPreferences.Config getConfig(){

        return ValrerenContext.getInstance().getAppPref().config;
    }

    /**
     * Each get_ method returns one raw config field, and the role getters below map UI roles onto
     * these.
     */
    public static String get_final_color_8(){
        return getConfig().final_color_8;
    }

    public static String get_list_header_hour_background(){
        return getConfig().list_header_hour_background;
    }

    public static String get_theme_dashboard_icons_color(){
        return getConfig().theme_dashboard_icons_color;
    }

    public static String get_theme_icon_separator_color(){
        return getConfig().theme_icon_separator_color;
    }

    public static String get_theme_icons_background_color(){
        return getConfig().theme_icons_background_color;
    }

    public static String get_theme_icons_text_color(){
        return getConfig().theme_icons_text_color;
    }

    public static String get_theme_ui_color(){
        return getConfig().theme_ui_color;
    }

    /**
     * Many roles from here down reuse theme_ui_color, so changing that one config field recolours
     * all of them at once. button_shadow_color and dashBoardMenuItemColor point at other fields,
     * and the theme_menu_ getters read their own fields.
     */
    public static String PartDrawermenuItemBarBadgeBackgroundColor()
    {
        return get_theme_ui_color();
    }

    public static String action_bar_background_color()
    {
        return get_theme_ui_color();
    }

    public static String button_color()
    {
        return get_theme_ui_color();
    }

    public static String button_shadow_color()
    {
        return get_final_color_8();
    }

    public static String color_unread()
    {
        return get_theme_ui_color();
    }

    public static String dashBoardMenuItemColor()
    {
        return get_theme_dashboard_icons_color();
    }

    public static String default_icon_color()
    {
        return get_theme_ui_color();
    }

    public static String filter_icon_on()
    {
        return get_theme_ui_color();
    }

    public static String generic_text_type1_text_color()
    {
        return get_theme_ui_color();
    }

    public static String link_color()
    {
        return get_theme_ui_color();
    }

    /**
     * Resolves in two hops, list_bullet_color to default_icon_color to get_theme_ui_color, so it
     * follows theme_ui_color unless default_icon_color is changed.
     */
    public static String list_bullet_color()
    {
        return default_icon_color();
    }

    public static String list_header_day_background()
    {
        return get_theme_ui_color();
    }

    public static String list_header_notification_background(){return get_theme_ui_color();}

    public static String part_action_type_1_text_color()
    {
        return get_theme_ui_color();
    }

    public static String part_detail_header_type1_subtitle_text_color()
    {
        return get_theme_ui_color();
    }

    public static String part_detail_list_item_type_1_subtitle_text_color()
    {
        return get_theme_ui_color();
    }

    public static String part_detail_list_item_type_2_subtitle_text_color()
    {
        return get_theme_ui_color();
    }

    public static String part_info_photo_background()
    {
        return get_theme_ui_color();
    }

    public static String social_widget_background_color_on()
    {
        return get_theme_ui_color();
    }

    public static String sponsor_scroll_line_separator()
    {
        return get_theme_ui_color();
    }

    public static String theme_menu_background_color()
    {
        return getConfig().theme_menu_background_color;
    }

    public static String theme_menu_selected_color()
    {
        return getConfig().theme_menu_selected_color;
    }

    public static String theme_menu_separators_color()
    {
        return getConfig().theme_menu_separators_color;
    }

    public static String theme_menu_text_color()
    {
        return getConfig().theme_menu_text_color;
    }

    public static String widgetSocialNetLinkVisible()
    {
        return get_theme_ui_color();
    }

    /**
     * Matches the name against a fixed set of trait names with case-sensitive equals and returns
     * that trait's current colour. Any other string comes back unchanged, so an attribute can hold
     * a literal colour such as "#3366CC". Names not listed here, such as "link_color", also come
     * back unchanged even though a getter for them exists. The trait must be non-null, since
     * equals is called on it. Example: "list_bullet_color" goes through list_bullet_color() and
     * default_icon_color() to config.theme_ui_color.
     */
    public static String getColorByString(final String trait) {

        if (trait.equals("theme_ui_color"))
        {
            return get_theme_ui_color();
        }
        else if (trait.equals("default_icon_color"))
        {
            return default_icon_color();
        }
        else if (trait.equals("list_bullet_color"))
        {
            return list_bullet_color();
        }
        else if (trait.equals("part_info_photo_background"))
        {
            return part_info_photo_background();
        }
        else if (trait.equals("part_action_type_1_text_color"))
        {
            return part_action_type_1_text_color();
        }
        else if (trait.equals("part_detail_header_type1_subtitle_text_color"))
        {
            return part_detail_header_type1_subtitle_text_color();
        }
        else if (trait.equals("part_detail_list_item_type_1_subtitle_text_color"))
        {
            return part_detail_list_item_type_1_subtitle_text_color();
        }
        else if (trait.equals("part_detail_list_item_type_2_subtitle_text_color"))
        {
            return part_detail_list_item_type_2_subtitle_text_color();
        }
        else if (trait.equals("list_header_day_background"))
        {
            return list_header_day_background();
        }
        else if (trait.equals("generic_text_type1_text_color"))
        {
            return generic_text_type1_text_color();
        }
        else if (trait.equals("sponsor_scroll_line_separator"))
        {
            return sponsor_scroll_line_separator();
        }
        else if (trait.equals("color_unread"))
        {
            return color_unread();
        }
        else if (trait.equals("theme_menu_background_color")){
            return theme_menu_background_color();
        }
        else if (trait.equals("theme_menu_separators_color")){
            return theme_menu_separators_color();
        }
        else if (trait.equals("theme_menu_text_color")){
            return theme_menu_text_color();
        }
        else {
            return trait;
        }
    }


    /**
     * Applies the CustomLinearLayout attributes set on a view. Only attributes present in the XML
     * are visited, because getIndexCount and getIndex cover just those. Each value is first
     * resolved through getColorByString, so it may be a trait name or a literal colour. The result
     * must then be something Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    public static void processAttributtes(View view, AttributeSet attrs)
    {
        TypedArray styledAttrs = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomLinearLayout);

        int count = styledAttrs.getIndexCount();
        for(int i = 0; i < count; ++i)
        {
            int attr = styledAttrs.getIndex(i);

            String color = getColorByString(styledAttrs.getString(attr));

            // The case numbers are positions of the attributes within the CustomLinearLayout
            // styleable, not resource ids.
            switch(attr)
            {
                case 0: // background color
                    view.setBackgroundColor(Color.parseColor(color));
                    break;
                case 2: // text color
                    // Text colour is ignored on views that are not TextViews.
                    if (view instanceof TextView)
                    {
                        TextView tv = (TextView)view;
                        tv.setTextColor(Color.parseColor(color));
                    }
                    break;
                case 1: // image color
                    // The image colour attribute is cast without a check, so it must only be set
                    // on an ImageView; on any other view the cast throws ClassCastException.
                    Tools.applyColor((ImageView)view, Color.parseColor(color));
                    break;
            }
        }
        // Recycling returns the TypedArray for reuse, so it must not be read after this line.
        styledAttrs.recycle();
    }
}
