/*
 * Wraps a wallpaper engine and a boolean in a no-argument Kotlin function; invoking it calls
 * applyFlag with the stored value and returns null.
 */
package yo.wallpaper;

import kotlin.jvm.functions.Function0;

public final class EngineFlagCall implements Function0<Object> {
    public final Wallpaper.WallpaperEngine engine;
    public final boolean value;

    public EngineFlagCall(Wallpaper.WallpaperEngine wallpaperEngine, boolean value) {
        this.engine = wallpaperEngine;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        engine.applyFlag(this.value);
        return null;
    }
}
