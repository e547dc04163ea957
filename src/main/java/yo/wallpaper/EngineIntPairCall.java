/*
 * Wraps a wallpaper engine and two ints in a no-argument Kotlin function; invoking it calls
 * applyIntPair with first, then second, and returns null.
 */
package yo.wallpaper;

import kotlin.jvm.functions.Function0;

public final class EngineIntPairCall implements Function0<Object> {
    public final Wallpaper.WallpaperEngine engine;
    public final int first;
    public final int second;

    public EngineIntPairCall(Wallpaper.WallpaperEngine wallpaperEngine, int first, int second) {
        this.engine = wallpaperEngine;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        engine.applyIntPair(this.first, this.second);
        return null;
    }
}
