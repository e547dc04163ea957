/*
 * Wraps a wallpaper engine in a no-argument Kotlin function; invoking it calls the engine's update
 * and returns null.
 */
package yo.wallpaper;

import kotlin.jvm.functions.Function0;

public final class EngineUpdateCall implements Function0<Object> {
    public final Wallpaper.WallpaperEngine engine;

    public EngineUpdateCall(Wallpaper.WallpaperEngine wallpaperEngine) {
        this.engine = wallpaperEngine;
    }

    @Override
    public final Object invoke() {
        engine.update();
        return null;
    }
}
