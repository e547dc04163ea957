package app.core.weather.landscapes.airport.aircraft;

import rs.lib.mp.display.DisplayObjectContainer;

import shared.base.gl.display.Sprite;

/**
 * An umbrella carried by the wind, one thing of the {@link WeatherModel}.
 */
public class UmbrellaPart {
    private final WeatherModel model;
    private final DisplayObjectContainer parent;
    private final Sprite sprite;

    UmbrellaPart(WeatherModel model, DisplayObjectContainer parent, Sprite sprite) {
        this.model = model;
        this.parent = parent;
        this.sprite = sprite;
    }

    public Sprite getSprite() {
        return sprite;
    }

    /**
     * Shows it in its parent.
     */
    public void init() {
        parent.addChild(sprite);
    }

    /**
     * Tints it for the weather part's distance.
     */
    public void updateLight() {
        model.part.setDistanceColorTransform(sprite.getContainer(), model.part.getDistance());
    }

    void dispose() {
        if (sprite.parent != null) {
            sprite.parent.removeChild(sprite);
        }
        sprite.dispose();
    }
}
