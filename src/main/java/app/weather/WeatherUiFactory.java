/*
 * Zero-argument function used by App's lazy weatherUi; every invoke returns a new WeatherUi, and
 * the lazy value keeps the first one.
 */
package app.weather;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import yo.lib.gl.ui.weather.WeatherUi;

final class WeatherUiFactory extends Lambda<WeatherUi> implements Function0<WeatherUi> {
    public static final WeatherUiFactory INSTANCE = new WeatherUiFactory();

    @Override
    public final WeatherUi invoke() {
        return new WeatherUi();
    }

    WeatherUiFactory() {
        // Arity 0 for Kotlin's Lambda base, which matches Function0.
        super(0);
    }
}
