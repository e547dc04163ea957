package app.core.weather.landscapes.airport.aircraft;

import java.util.ArrayList;

import rs.lib.mp.display.DisplayObjectContainer;

import shared.base.gl.display.Sprite;

/**
 * The things flying in the weather part: each built from a symbol of the landscape content.
 */
public class WeatherModel {
    final WeatherPart part;
    private final DisplayObjectContainer root = new DisplayObjectContainer();
    private final ArrayList<UmbrellaPart> parts = new ArrayList<>();

    WeatherModel(WeatherPart part) {
        this.part = part;
    }

    public DisplayObjectContainer getRoot() {
        return root;
    }

    /**
     * A new thing of the symbol, to fly in parent once {@link UmbrellaPart#init()} is called.
     */
    public UmbrellaPart addPart(DisplayObjectContainer parent, String symbol) {
        UmbrellaPart p = new UmbrellaPart(this, parent, new Sprite((DisplayObjectContainer) part.buildDobForKey(symbol)));
        parts.add(p);
        return p;
    }

    /**
     * Removes every thing.
     */
    public void reset() {
        for (UmbrellaPart p : parts) {
            p.dispose();
        }
        parts.clear();
    }

    void updateLight() {
        for (UmbrellaPart p : parts) {
            p.updateLight();
        }
    }
}
