/*
 * Wraps a wallpaper engine in a no-argument Kotlin function; invoking it calls the engine's reset
 * and returns null.
 */
package yo.wallpaper;

import kotlin.jvm.functions.Function0;

public final class EngineResetCall implements Function0<Object> {
    public final Wallpaper.WallpaperEngine engine;

    public EngineResetCall(Wallpaper.WallpaperEngine wallpaperEngine) {
        this.engine = wallpaperEngine;
    }

    @Override
    public final Object invoke() {
        engine.reset();
        return null;
    }
}
