/*
 * Wraps a wallpaper engine and a float in a no-argument Kotlin function; invoking it calls
 * applyFloat with the stored value and returns null.
 */
package yo.wallpaper;

import kotlin.jvm.functions.Function0;

public final class EngineFloatCall implements Function0<Object> {
    public final Wallpaper.WallpaperEngine engine;
    public final float value;

    public EngineFloatCall(Wallpaper.WallpaperEngine wallpaperEngine, float value) {
        this.engine = wallpaperEngine;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        engine.applyFloat(this.value);
        return null;
    }
}
