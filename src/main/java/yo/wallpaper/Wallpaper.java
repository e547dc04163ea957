/*
 * Runs the live wallpaper: the service sets the shared platform context once, then creates a
 * WallpaperEngine for each wallpaper Android asks for. Surface, visibility and offset callbacks
 * from Android are not handled inline; each is wrapped in a call object and posted through a
 * main-looper handler. The GL view drives its own thread, and when its surface is created, start()
 * runs there to build the model holder, wait screen, stage model and controller. start() then
 * loads the shared textures, and after those the home landscape. onDestroy disposes main-thread
 * parts at once and queues the GL-side teardown onto the GL thread.
 */
package yo.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.gl.fade.WaitScreenController;
import app.weather.App;
import kit.core.CloudTiming;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.thread.AbstractGLThreadController;
import yo.host.sensor.SensorController;
import yo.lib.gl.stage.RendererGlView;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory;
import yo.lib.mp.model.location.LocationManager;
import yo.wallpaper.model.MomentModelHolder;
import yo.wallpaper.view.WallpaperScreenController;
import yo.wallpaper.view.WallpaperStage;

/**
 * The live wallpaper service that Android starts; each engine shows one wallpaper.
 */
public class Wallpaper extends WallpaperService {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the service is created, before Android asks for any engine, so every engine's
        // SoundManager and views find it.
        ContextProvider.instance.setContext(getApplicationContext());
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * One wallpaper: Android's engine calls reach it on the main thread as Engine*Call posts; the
     * stage, its landscape and the model live on the GL thread, created when the surface is.
     */
    public class WallpaperEngine extends Engine {
        public WallpaperGlView glView;
        /**
         * Posts from this handler run on the main thread in the order they were posted, so surface
         * created, changed, redraw and destroyed keep their sequence.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final WallpaperRenderer renderer = new WallpaperRenderer();
        private final AnimationController animationController = new AnimationController();
        private MomentModelHolder modelHolder;
        private WallpaperScreenController screenController;
        private WallpaperController controller;
        private SoundManager soundController;
        private SensorController sensorController;
        /**
         * Starts at the middle of the home screen until the first offset arrives.
         * StageModel.invalidate applies it again later.
         */
        private float panRatio = 0.5f;
        private boolean mainPaused;
        /**
         * Starts false, so the first applyBoolean(true) really resumes the view and the
         * controller.
         */
        private boolean visible;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, Android delivers no touches and onTouchEvent below is never called.
            setTouchEventsEnabled(true);
            soundController = new SoundManager(Wallpaper.this, "sound");
            sensorController = new SensorController(Wallpaper.this);
            glView = new WallpaperGlView(Wallpaper.this);
            // Built before any surface exists; its wait screen is only created later, in start().
            screenController = new WallpaperScreenController(this, glView.renderer);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            post(new EngineRefreshCall(this));
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            post(new EngineIntPairCall(this, width, height));
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            post(new EngineUpdateCall(this));
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            post(new EngineResetCall(this));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            post(new EngineBooleanCall(this, visible));
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Only the horizontal offset is passed on; the other offsets and steps are dropped.
            post(new EngineFloatCall(this, xOffset));
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            glView.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            // Pending posts are dropped first, so no queued callback reaches the engine during or
            // after teardown.
            handler.removeCallbacksAndMessages(null);
            if (controller != null) {
                controller.dispose();
            }
            // GL objects are released on the GL thread. The landscape is detached before the
            // screen controller and model are disposed, App is disposed only if start() ran and
            // set modelHolder, and the GL view is disposed last.
            glView.queueEvent(() -> {
                if (renderer.stageModel != null) {
                    renderer.stageModel.detachLandscape();
                }
                screenController.dispose();
                if (modelHolder != null) {
                    modelHolder.dispose();
                    App.getCurrent().dispose();
                }
                glView.dispose();
            });
            // These do not wait for the queued GL work and may be disposed before it runs.
            sensorController.dispose();
            soundController.dispose();
            super.onDestroy();
        }

        private void post(Function0<Object> call) {
            // The method reference adapts Function0 to a Runnable; the call's return value is
            // discarded.
            handler.post(call::invoke);
        }

        /**
         * The surface exists.
         */
        public void refresh() {
            glView.surfaceCreated(getSurfaceHolder());
        }

        /**
         * The surface's new size.
         */
        public void applyIntPair(int width, int height) {
            // The format argument is always passed as 0; only the size is used.
            glView.surfaceChanged(getSurfaceHolder(), 0, width, height);
        }

        /**
         * The surface is gone.
         */
        public void reset() {
            glView.surfaceDestroyed(getSurfaceHolder());
        }

        /**
         * One more frame.
         */
        public void update() {
            glView.requestRender();
        }

        /**
         * Shown or hidden: a hidden wallpaper sleeps (no frames, no sound).
         */
        public void applyBoolean(boolean visible) {
            // A repeated visibility is ignored, so each onResume is matched by exactly one
            // onPause.
            if (this.visible == visible) {
                return;
            }
            this.visible = visible;
            // The order mirrors itself: on resume the GL view goes first and then the controller,
            // on pause the controller goes first and then the GL view.
            if (visible) {
                glView.onResume();
                if (controller != null) {
                    controller.onResume();
                }
            } else {
                if (controller != null) {
                    controller.onPause();
                }
                glView.onPause();
            }
        }

        /**
         * The home screen's scroll, 0 (left) to 1 (right).
         */
        public void applyFloat(float xOffset) {
            panRatio = xOffset;
            // The field is read when the lambda runs on the GL thread, so if several updates are
            // queued, the latest ratio wins. Before start() has run the stage model is null and
            // the update is skipped; only panRatio keeps the value.
            glView.queueEvent(() -> {
                if (renderer.stageModel != null) {
                    renderer.stageModel.updatePanRatio(panRatio);
                }
            });
        }

        /**
         * Whether the main app is in the foreground: the wallpaper is muted and does not rotate
         * random landscapes meanwhile.
         */
        public void applyFlag(boolean mainPaused) {
            this.mainPaused = mainPaused;
            // The controller exists only after start(); until then the flag is just stored.
            if (controller != null) {
                controller.updateFade();
            }
        }

        /**
         * A command from the home screen (onCommand's action).
         */
        public void applyString(String action) {
            CloudTiming.log("Wallpaper command, action=" + action);
        }

        /**
         * On the GL thread, once the surface exists: the model, the wait screen, the stage and
         * its view, the controller; then the shared textures and the first landscape load, and
         * the landscape goes to the controller.
         */
        private void start() {
            // start() runs on the GL thread through doGlSurfaceCreated, so App is bound to that
            // thread.
            App.forThread(Thread.currentThread());
            modelHolder = new MomentModelHolder();
            screenController.createWaitScreenController();
            WaitScreenController waitScreenController = screenController.getWaitScreenController();
            renderer.screenController = waitScreenController;
            glView.renderer.stage.addChild(waitScreenController.getWaitScreen());
            StageModel stageModel = new StageModel();
            renderer.stageModel = stageModel;
            screenController.start(stageModel.stage);
            controller = new WallpaperController(this);
            controller.initSleepController();

            // HOME is selected before findHomeLandscapeId, which comes right after.
            modelHolder.getLocation().select(LocationManager.HOME, null);
            String landscapeId = controller.findHomeLandscapeId();
            LandscapeLoadTask landscapeTask = LandscapeLoadTaskFactory.build(stageModel.stage.getContext(), landscapeId);
            LoadTaskGroup texturesTask = App.getCurrent().getTexturesRepo().createLoadTask(glView.renderer);
            // The landscape load starts when the textures finish, whatever their outcome, because
            // the callback ignores its argument.
            texturesTask.onFinishCallback = e -> landscapeTask.start();
            landscapeTask.onFinishCallback = e -> {
                if (controller == null) {
                    return;
                }
                // A failed load goes on with the empty landscape, as a failed choice in the settings does.
                Landscape landscape = landscapeTask.landscape;
                // Example: an id that fails to load logs its error, and the stage's empty
                // landscape is attached in its place.
                if (landscape == null) {
                    CloudTiming.logError("Wallpaper landscape not loaded, id=" + landscapeId + ", error=" + landscapeTask.getError());
                    landscape = stageModel.stage.getEmptyLandscape();
                }
                stageModel.attachLandscape(landscape);
                controller.setLandscape(landscape);
            };
            // Only the texture task is started here; the landscape task waits on its callback.
            texturesTask.start();
        }

        public WallpaperGlView getSurfaceView() {
            return glView;
        }

        public AbstractGLThreadController getGlThreadController() {
            return glView.getThreadController();
        }

        public MomentModelHolder getModel() {
            return modelHolder;
        }

        public MomentModelHolder getModelHolder() {
            return modelHolder;
        }

        public MomentModelHolder getMomentModelHolder() {
            return modelHolder;
        }

        public WallpaperRenderer getRenderer() {
            return renderer;
        }

        public AnimationController getAnimationController() {
            return animationController;
        }

        public WallpaperScreenController getScreenController() {
            return screenController;
        }

        public SoundManager getSoundController() {
            return soundController;
        }

        public SensorController getSensorController() {
            return sensorController;
        }

        public float getPanRatio() {
            return panRatio;
        }

        public boolean isMainPaused() {
            return mainPaused;
        }

        /**
         * Whether the wallpaper is shown: the last visibility applied.
         */
        @Override
        public boolean isVisible() {
            return visible;
        }

        /**
         * What the wallpaper draws: its stage model and the wait screen over it.
         */
        public final class WallpaperRenderer {
            /**
             * Both fields are null until start() sets them; applyFloat and onDestroy check
             * stageModel for that reason.
             */
            public StageModel stageModel;
            public WaitScreenController screenController;
        }

        /**
         * The wallpaper stage; invalidate() applies changed settings to its view and pan.
         */
        public final class StageModel extends WallpaperStage {
            StageModel() {
                super(WallpaperEngine.this);
            }

            /**
             * Redraws the screen and re-applies the stored pan ratio, which applyFloat skips
             * before the stage exists.
             */
            public void invalidate() {
                screenController.getScreen().invalidate();
                updatePanRatio(panRatio);
            }
        }

        /**
         * Puts the landscape to sleep and wakes it; requests are counted, it plays when all are
         * released.
         */
        public final class AnimationController {
            /**
             * These call straight into renderer.stageModel, so they need start() to have run
             * first.
             */
            public void requestSleep() {
                renderer.stageModel.pause();
            }

            public void releaseSleep() {
                renderer.stageModel.resume();
            }
        }

        /**
         * The engine's GL view, on the engine's surface.
         */
        public class WallpaperGlView extends RendererGlView {
            public WallpaperGlView(Context context) {
                super(context);
            }

            @Override
            protected void doGlSurfaceCreated() {
                start();
            }
        }
    }
}
