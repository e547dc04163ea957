package rs.lib.mp.texture;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.texture.Texture;
import app.weather.App;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.YoStage;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Test support: runs what waits on a GL renderer stand-in's thread, the worker thread (loads)
 * and the main thread, until all are idle. Its own case covers Texture.
 */
@RunWith(RobolectricTestRunner.class)
public final class GlTest {
    public GlTest() {
    }

    @Test
    public void floatTexturesOfOneToFourComponentsUploadWithTheirUnsizedFormat() {
        AppGlRenderer renderer = new AppGlRenderer(null, "test");
        renderer.onSurfaceCreated(null, null);
        // RED, RG, RGB and RGBA, for 16-bit and 32-bit floats.
        int[] formats = {6403, 33319, 6407, 6408};
        for (int precision = 1; precision <= 2; precision++) {
            for (int components = 1; components <= 4; components++) {
                Texture texture = new Texture(renderer.getGlContext(), 4, 4, components, 1, precision);
                assertEquals(formats[components - 1], texture.getPixelFormat());
                assertTrue(texture.getInternalFormat() != texture.getPixelFormat());
            }
        }
        renderer.dispose();
    }

    public static void idle(GlRenderer renderer) {
        for (int i = 0; i < 8; i++) {
            shadowOf(renderer.getLooper()).idle();
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs r on the GL thread and waits for it.
     */
    public static void onGl(GlRenderer renderer, Runnable r) {
        renderer.queueEvent(r);
        shadowOf(renderer.getLooper()).idle();
    }

    /**
     * Runs the worker thread (loads) and the main thread until the condition holds, at most 400
     * rounds; then it must hold.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A renderer stand-in with its surface, the App of this thread and the shared textures loaded.
     */
    public static AppGlRenderer startRenderer() {
        AppGlRenderer renderer = new AppGlRenderer(null, "test");
        renderer.onSurfaceCreated(null, null);
        LoadTaskGroup shared = App.forThread(Thread.currentThread()).getTexturesRepo().createLoadTask(renderer);
        shared.start();
        waitFor(shared::isFinished);
        return renderer;
    }

    /**
     * A 1080 x 1920 stage at London (2643743) at the local time, on the renderer's stage.
     */
    public static YoStage londonStage(GlRenderer renderer, long localTime) {
        Location location = new Location(new LocationManager(), "test");
        location.select("2643743", null);
        MomentModel model = new MomentModel(location, "test");
        model.moment.setLocalTime(localTime);
        model.apply();
        YoStage stage = new YoStage(renderer, model, null);
        stage.setSize(1080, 1920);
        renderer.stage.addChild(stage);
        return stage;
    }
}
