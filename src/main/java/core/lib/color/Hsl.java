package core.lib.color;

/**
 * A colour in hue, saturation and lightness, each 0..1. ColorUtils converts it to and from rgb.
 */
public class Hsl {
    private float hue;
    private float saturation;
    private float lightness;

    public float getHue() {
        return hue;
    }

    public void setHue(float value) {
        hue = value;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float value) {
        lightness = value;
    }
}
