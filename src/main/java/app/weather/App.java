/*
 * Keeps one App per thread in a static concurrent map so code on a GL thread can reach its own
 * texture repository, UI atlas, weather UI and icon picker. forThread builds an App, and the
 * constructor registers it under the given thread; getCurrent looks up the calling thread and
 * throws if nothing is registered there. The weather UI and icon picker are built through Kotlin
 * lazy values on first access. dispose removes the entry and then releases the resources.
 */
package app.weather;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.display.TextureAtlas;

import yo.lib.gl.stage.YoCoreTexturesRepo;
import yo.lib.gl.ui.weather.WeatherIconPicker;
import yo.lib.gl.ui.weather.WeatherUi;

public final class App {
    // Each GL thread registers and looks up its own App, so the map is shared between threads.
    private static final ConcurrentHashMap<Thread, App> instances = new ConcurrentHashMap<Thread, App>();
    public static final Companion companion = new Companion();

    private final Thread thread;
    private final YoCoreTexturesRepo texturesRepo;
    private final Lazy weatherUi;
    private final Lazy iconPicker;
    /**
     * Set from outside through setUiAtlas or this field; dispose releases it only when it is set.
     */
    public TextureAtlas uiAtlas;


    /**
     * The map entry is removed first, so a getCurrent call on this thread fails from then on
     * instead of returning an App that is being disposed.
     */
    public final void dispose() {
        instances.remove(thread);
        this.texturesRepo.dispose();
        TextureAtlas atlas = this.uiAtlas;
        if (atlas != null) {
            atlas.dispose();
        }
        getWeatherUi().dispose();
        getIconPicker().dispose();

    }

    public final static class Companion {
        private Companion() {
        }

        /**
         * Reads the entry for the calling thread only; an App built for another thread is not
         * found here.
         */
        public final App requireCurrent() {
            Object current = App.getInstances().get(Thread.currentThread());
            if (current == null) {
                throw new IllegalStateException("Required value was null.");
            }
            else {
                return (App)current;
            }
        }

        /**
         * Each call builds and registers a new App; put replaces any App already mapped to that
         * thread without disposing it.
         */
        public final App forThread(Thread thread) {
            Intrinsics.checkNotNullParameter(thread, "thread");
            return new App(thread);
        }
    }

    private App(Thread thread) {
        this.thread = thread;
        this.texturesRepo = new YoCoreTexturesRepo();
        this.weatherUi = LazyKt.lazy(WeatherUiFactory.INSTANCE);
        this.iconPicker = LazyKt.lazy(WeatherIconPickerFactory.INSTANCE);
        // The App is registered as soon as it is constructed. dispose is the only place that
        // removes it.
        instances.put(thread, this);
    }

    public static final App getCurrent() {
        return companion.requireCurrent();
    }

    public static final App forThread(Thread thread) {
        return companion.forThread(thread);

    }

    public static final ConcurrentHashMap getInstances() {
        return instances;

    }

    public final YoCoreTexturesRepo getTexturesRepo() {
        return this.texturesRepo;

    }

    public final WeatherIconPicker getIconPicker() {
        return (WeatherIconPicker)this.iconPicker.getValue();

    }

    public final WeatherUi getWeatherUi() {
        return (WeatherUi)this.weatherUi.getValue();

    }

    /**
     * Throws Kotlin's uninitialized-property exception when no atlas has been set yet.
     */
    public final TextureAtlas getUiAtlas() {
        TextureAtlas atlas = this.uiAtlas;
        if (atlas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uiAtlas");
        }
        return atlas;
    }

    public final void setUiAtlas(TextureAtlas atlas) {
        Intrinsics.checkNotNullParameter(atlas, "<set-?>");
        this.uiAtlas = atlas;
        
    }
}
