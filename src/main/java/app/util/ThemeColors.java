/*
 * Holds a primary color plus white and black, and picks a readable text color for the primary.
 * fromTheme parses the primary from ColorFaker's value. getTextColor formats the primary as hex,
 * reads its red, green and blue bytes and weighs them into a luminance, choosing white text when
 * the result is 140 or below.
 */
package app.util;

import android.graphics.Color;

import com.valreren.app.helper.ColorFaker;

import java.util.ArrayList;

public class ThemeColors {
    private int blackColor;
    private int primaryColor;
    private int whiteColor;

    private static ArrayList<Integer> extractRgb(String str) {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(Integer.valueOf(str.substring(1, 3), 16).intValue()));
        colors.add(Integer.valueOf(Integer.valueOf(str.substring(3, 5), 16).intValue()));
        colors.add(Integer.valueOf(Integer.valueOf(str.substring(5, 7), 16).intValue()));
        return colors;
    }

    @Deprecated
    public static ThemeColors fromTheme() {
        ThemeColors themeColors = new ThemeColors();
        themeColors.primaryColor = Color.parseColor(ColorFaker.get_theme_ui_color());
        themeColors.whiteColor = Color.parseColor("#ffffff");
        themeColors.blackColor = Color.parseColor("#000000");
        return themeColors;
    }

    private static boolean isDarkColor(int i) {
        String str = "#" + Integer.toHexString(i);
        // An opaque ARGB value prints as eight hex digits; dropping the alpha pair leaves #rrggbb,
        // so 0xFF336699 becomes #336699.
        if (str.length() == 9) {
            str = "#" + str.substring(3);
        }
        return computeLuminance(extractRgb(str)) <= 140.0f;
    }

    private static float computeLuminance(ArrayList<Integer> rgbValues) {
        // Weighted sum of the three channels on a 0 to 255 scale: #336699 gives 51*0.2126 +
        // 102*0.7152 + 153*0.0722, about 94.8, which counts as dark.
        return (float) ((((double) rgbValues.get(0).intValue()) * 0.2126d) + (((double) rgbValues.get(1).intValue()) * 0.7152d) + (((double) rgbValues.get(2).intValue()) * 0.0722d));
    }

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    public int getBaseColor() {
        return this.primaryColor;
    }

    public int getTextColor() {
        return isDarkColor(this.primaryColor) ? this.whiteColor : this.blackColor;
    }
}
