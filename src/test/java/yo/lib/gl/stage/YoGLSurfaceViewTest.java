/*
 * Drives the GL surface view under Robolectric. setUp gives it a null holder and a 320x200 size,
 * then drains the renderer, so each test starts with a created surface and a sized stage. One test
 * makes frames by stepping the main looper in 33 ms ticks and draining the GL queue after each
 * tick; it checks that one invalidation gives one layout and that frames stop after pause. The
 * other test loads the shared textures repo, puts a symbol from its sprite tree on the stage and
 * taps it with real motion events. Stage changes are made inside GlTest.onGl.
 */
package yo.lib.gl.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import app.texture.Texture;
import app.weather.App;
import core.lib.display.interaction.TapListener;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.Stage;
import rs.lib.mp.gl.display.PlayableObject;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.texture.GlTest;

@RunWith(RobolectricTestRunner.class)
public class YoGLSurfaceViewTest {
    /**
     * A GL view as the concrete ones are: GLSurfaceView's calls go to the renderer stand-in.
     */
    static class TestGlView extends RendererGlView {
        /**
         * Counts doGlSurfaceCreated calls; the one surfaceCreated in setUp must leave it at
         * exactly 1.
         */
        int created;

        TestGlView(Context c) {
            super(c);
        }

        @Override
        protected void doGlSurfaceCreated() {
            created++;
        }

        /**
         * Exposes the protected stage so the tests can assert on it.
         */
        Stage stage() {
            return getStage();
        }
    }

    private TestGlView view;

    @Before
    public void setUp() {
        // The context provider is set before the view is built, which needs it.
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        view = new TestGlView(RuntimeEnvironment.getApplication());
        view.surfaceCreated((SurfaceHolder) null);
        view.surfaceChanged(null, 0, 320, 200);
        // Drains the renderer so the surface creation and the size change are applied before any
        // test looks at the stage.
        GlTest.idle(view.renderer);
    }

    @After
    public void tearDown() {
        view.dispose();
    }

    @Test
    public void framesReachTheStageUntilPaused() {
        assertEquals(1, view.created);
        Stage stage = view.stage();
        // The stage size matches the 320x200 passed to surfaceChanged.
        assertEquals(320, stage.getPixelWidth());
        assertEquals(200f, stage.getHeight(), 0);
        int[] layouts = new int[1];
        PlayableObject box = new PlayableObject() {
            @Override
            protected void doLayout() {
                layouts[0]++;
            }
        };
        // The box is added and invalidated on the renderer through onGl, not from the test thread.
        GlTest.onGl(view.renderer, () -> {
            stage.addChild(box);
            box.setSize(10, 10);
            box.invalidate();
        });
        // The frame count is taken after the box is added, so advance(6) must add exactly six
        // frames.
        int frames = view.renderer.getFrameCount();
        advance(6);
        // Six frames after one invalidation still give a single layout.
        assertEquals(1, layouts[0]);
        assertEquals(frames + 6, view.renderer.getFrameCount());

        // The queue is drained so the pause takes effect; the six ticks after it must draw no
        // frame.
        view.onPause();
        GlTest.idle(view.renderer);
        frames = view.renderer.getFrameCount();
        advance(6);
        assertEquals(frames, view.renderer.getFrameCount());
    }

    private void advance(int frames) {
        for (int i = 0; i < frames; i++) {
            // A 33 ms tick is about one frame at 30 per second; draining the renderer after each
            // tick draws the frame it asked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            GlTest.idle(view.renderer);
        }
    }

    @Test
    public void touchOnTheViewTapsTheSharedEggLoadedFromAssets() {
        LoadTaskGroup[] load = new LoadTaskGroup[1];
        YoCoreTexturesRepo[] repos = new YoCoreTexturesRepo[1];
        GlTest.onGl(view.renderer, () -> {
            // Binds the App to the renderer's thread before the repo is taken from it there.
            App.forThread(Thread.currentThread());
            repos[0] = App.getCurrent().getTexturesRepo();
            load[0] = repos[0].createLoadTask(view.renderer);
            load[0].start();
        });
        GlTest.idle(view.renderer);
        // The load error is the assertion message, so a failed load shows its cause.
        assertTrue(String.valueOf(load[0].getError()), load[0].isSuccess());
        YoCoreTexturesRepo repo = repos[0];
        // These values come from the loaded assets: a wave texture 32 wide, 16 moon phase sprites
        // and two SimpleBird sprites.
        assertEquals(32, ((Texture) repo.waveTextureTask.texture).getWidth());
        assertEquals(16, repo.skyAtlasTask.requireAtlas().findSprites("moon_phase_").length);
        assertEquals(2, repo.landscapeShareTask.spriteTree.getSprites("SimpleBird").length);

        DisplayObjectContainer egg = (DisplayObjectContainer) repo.landscapeShareTask.spriteTree.getSymbol("EasterEggSymbol");
        ImageObject colorLayer = (ImageObject) egg.getChildByNameOrNull("colorLayer");
        assertNotNull(egg.getChildByNameOrNull("spots"));
        assertEquals(24f, colorLayer.getWidth(), 0);
        ArrayList<DisplayObject> taps = new ArrayList<>();
        GlTest.onGl(view.renderer, () -> {
            // The egg is placed at (100, 50); the assertion below shows that touches at (95, 45),
            // 5 px up and left of that origin, still tap it.
            egg.setX(100);
            egg.setY(50);
            egg.setInteractive(true);
            view.stage().addChild(egg);
            new TapListener().attach(egg, (TapListener.Handler) e -> taps.add(e.target));
        });
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 100 ms apart, make one tap.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 95, 45, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 95, 45, 0));
        // The tap is handled through the renderer, so it is drained before the taps are counted.
        GlTest.idle(view.renderer);
        assertEquals(1, taps.size());
    }
}
