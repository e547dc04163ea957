/*
 * Owns the wallpaper's root view on the renderer's stage. start picks one of two view classes by
 * AppConfig, puts the view at the bottom of the stage, initializes it and sizes it to the stage.
 * It then follows stage resizes through stageListener. dispose undoes this and always ends by
 * disposing the renderer. The wait-screen controller is built separately by
 * createWaitScreenController and must exist before dispose whenever the renderer is initialized.
 */
package yo.wallpaper.view;

import kotlin.jvm.internal.Intrinsics;

import app.gl.fade.WaitScreenController;
import lib.core.AppConfig;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.texture.GlRenderer;
import rs.lib.mp.gl.display.PlayableObject;
import yo.lib.gl.stage.YoStage;
import yo.wallpaper.Wallpaper;

/**
 * View controller responsible to create, dispose and lay out actual wallpaper view.
 */
public final class WallpaperScreenController {

    public final Wallpaper.WallpaperEngine engine;
    public final Renderer renderer;
    public BaseWallpaperView screen;
    public WaitScreenController waitScreenController;
    private boolean started;
    private final EventListener<Object> stageListener;

    public WallpaperScreenController(Wallpaper.WallpaperEngine engine, Renderer renderer) {
        this.engine = engine;
        this.renderer = renderer;
        // Resize events re-run applyScreenSize, which keeps the view at the stage's pixel size.
        stageListener = new EventListener<Object>() {
            @Override
            public void onEvent(Object e) {
                applyScreenSize();
            }
        };
    }

    /**
     * Throws if the stage is missing or start has not set the screen. apply follows setSize so
     * that the new size takes effect.
     */
    private void applyScreenSize() {
        Stage stage = getStage();
        if (stage == null) throw new IllegalStateException("Required value was null.");

        PlayableObject screen = this.screen;
        if (screen == null) Intrinsics.throwUninitializedPropertyAccessException("screen");
        screen.setSize(stage.getPixelWidth(), stage.getPixelHeight());
        screen.apply();
    }

    public final void start(YoStage yostage) {
        Intrinsics.checkNotNullParameter(yostage, "yostage");
        // started tells dispose that a screen and a resize listener exist to tear down.
        started = true;

        Stage stage = getStage();
        if (stage == null) throw new IllegalStateException("Required value was null.");

        BaseWallpaperView screen;
        if (AppConfig.useWallpaperViewController) {
            screen = new WallpaperViewController(engine);
        } else {
            screen = new WallpaperViewController2(engine);
        }
        screen.setYostage(yostage);
        // Index 0 puts the wallpaper view beneath every child already on the stage.
        stage.addChildAt(screen, 0);
        this.screen = screen;

        // initialize runs only after the view is on the stage and has its yostage, and the first
        // sizing comes after it.
        screen.initialize();
        applyScreenSize();
        stage.onResize.add(stageListener);
    }

    public final void dispose() {
        // The wait-screen controller is disposed only for an initialized renderer, and in that
        // case it must already have been created or this throws.
        if (renderer.isInitialized()) {
            WaitScreenController waitScreenController = this.waitScreenController;
            if (waitScreenController == null) Intrinsics.throwUninitializedPropertyAccessException("waitScreenController");
            waitScreenController.dispose();
        }

        // Without start there is no screen or resize listener to remove.
        if (started) {
            DisplayObjectContainer screen = this.screen;
            if (screen == null) Intrinsics.throwUninitializedPropertyAccessException("screen");
            screen.dispose();

            Stage stage = getStage();
            if (stage == null) throw new IllegalStateException("Required value was null.");
            stage.onResize.remove(stageListener);
        }
        renderer.dispose();
    }

    public final BaseWallpaperView getScreen() {
        BaseWallpaperView baseWallpaperView = this.screen;
        if (baseWallpaperView == null) Intrinsics.throwUninitializedPropertyAccessException("screen");
        return baseWallpaperView;
    }

    public final Stage getStage() {
        return renderer.stage;
    }

    public final WaitScreenController getWaitScreenController() {
        WaitScreenController waitScreenController = this.waitScreenController;
        if (waitScreenController == null) Intrinsics.throwUninitializedPropertyAccessException("waitScreenController");
        return waitScreenController;
    }

    public final void createWaitScreenController() {
        WaitScreenController waitScreenController = new WaitScreenController((GlRenderer) renderer);
        this.waitScreenController = waitScreenController;
        waitScreenController.name = "Wallpaper";
    }
}
