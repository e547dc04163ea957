/*
 * Wraps a wallpaper engine and a string in a no-argument Kotlin function; invoking it calls
 * applyString with the stored value and returns null.
 */
package yo.wallpaper;

import kotlin.jvm.functions.Function0;

public final class EngineStringCall implements Function0<Object> {
    public final Wallpaper.WallpaperEngine engine;
    public final String value;

    public EngineStringCall(Wallpaper.WallpaperEngine wallpaperEngine, String value) {
        this.engine = wallpaperEngine;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        engine.applyString(this.value);
        return null;
    }
}
