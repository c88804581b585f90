package com.valreren.app.utils.image;

/**
 * How an image view shows its picture: rounded with a stroke colour (a colour resource id, or a
 * parsed colour for the presets that take one) and the placeholder drawable shown meanwhile.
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

    public Integer getRoundedStrokeColor() {
        return roundedStrokeColor;
    }

    public Integer getDefaultImage() {
        return defaultImage;
    }

    public String getHash() {
        return "_" + (isRounded() ? "r" + roundedStrokeColor : "s") + "_" + defaultImage;
    }
}
