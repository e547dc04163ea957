/*
 * Provides the zero-argument function that App passes to LazyKt.lazy; each invoke builds a new
 * WeatherIconPicker, and the lazy value calls it on the first getIconPicker.
 */
package app.weather;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import yo.lib.gl.ui.weather.WeatherIconPicker;

final class WeatherIconPickerFactory extends Lambda<WeatherIconPicker> implements Function0<WeatherIconPicker> {
    public static final WeatherIconPickerFactory INSTANCE = new WeatherIconPickerFactory();

    @Override
    public final WeatherIconPicker invoke() {
        return new WeatherIconPicker();
    }

    WeatherIconPickerFactory() {
        // The 0 passed to super is the function's arity, which matches Function0.
        super(0);
    }
}
