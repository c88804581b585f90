package com.valreren.app.utils.image;

import com.valreren.app.R;

/**
 * How an image view shows its picture: rounded with a stroke colour (a colour resource id) and
 * the placeholder drawable shown meanwhile.
 * getHash tells the cached bitmaps of different presets apart.
 */
public class ImageConfig {

    private final Boolean rounded;
    private final Integer roundedStrokeColor;
    private final Integer defaultImage;

    public ImageConfig(Boolean rounded, Integer roundedStrokeColor, Integer defaultImage) {
        this.rounded = rounded;
        this.roundedStrokeColor = roundedStrokeColor;
        this.defaultImage = defaultImage;
    }

    public boolean isRounded() {
        return rounded != null && rounded;
    }

    /** The stroke colour resource; a preset given none draws the default stroke colour. */
    public Integer getRoundedStrokeColor() {
        return roundedStrokeColor != null ? roundedStrokeColor : R.color.stroke_color;
    }

    public Integer getDefaultImage() {
        return defaultImage;
    }

    public String getHash() {
        return "_" + (isRounded() ? "r" + roundedStrokeColor : "s") + "_" + defaultImage;
    }
}
