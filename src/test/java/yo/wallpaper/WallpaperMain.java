package yo.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import rs.lib.mp.ThreadPool;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.texture.GlRenderer;
import yo.host.server.LocalServer;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.repository.Options;

/**
 * Starts the live wallpaper as Android does (`mvn -q -Dtest=WallpaperMain test`): creates the
 * service, asks it for an engine, gives the engine its surface (1080 x 1920), shows it and scrolls
 * the home screen, lets it run a few seconds, then prints the landscape id and the visible part
 * tree. The place and landscape are the properties wallpaper.location (a geo id, default Moscow
 * 524901) and wallpaper.landscape (default com.yowindow.town); the place's weather is written to
 * the weather stand-in's file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperMain.DeviceSoundPool.class)
public class WallpaperMain {
    public ServiceController<Wallpaper> service;
    public Wallpaper.WallpaperEngine engine;

    /**
     * The place's home, landscape and weather in the options and the server folder, then the
     * service as Android starts it.
     */
    public void start(String locationId, String landscapeId, String weather) throws Exception {
        create(locationId, landscapeId, weather);
        run(3000);
    }

    public void create(String locationId, String landscapeId, String weather) throws Exception {
        // The device reads each sound file's media; here every file is a minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(Wallpaper.class).create();
        JSONObject options = Options.getWrite().getJson();
        options.put("location", new JSONObject().put("home", locationId));
        options.put("landscapes", new JSONObject().put(locationId, landscapeId));
        File file = new File(LocalServer.getDir(), "weather/" + locationId + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), weather.getBytes(StandardCharsets.UTF_8));
        startEngine();
    }

    /**
     * A new engine of the service, as Android starts it.
     */
    public void startEngine() {
        engine = (Wallpaper.WallpaperEngine) service.get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 1, 1080, 1920);
        engine.onVisibilityChanged(true);
        engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -270, 0);
    }

    /**
     * Runs the main, GL and worker threads for ms of clock time, a frame at a time.
     */
    public void run(long ms) {
        GlRenderer renderer = engine.glView.renderer;
        for (long t = 0; t <= ms; t += 33) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            for (int i = 0; i < 3; i++) {
                shadowOf(renderer.getLooper()).idle();
                shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    public YoStage stage() {
        return engine.getRenderer().stageModel.stage;
    }

    public void stop() {
        stopEngine();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The play gate is global; the hidden wallpaper closed it.
        SoundManager.setPlaybackAllowed(true);
    }

    /**
     * The engine hidden and destroyed, as Android does when it closes the wallpaper.
     */
    public void stopEngine() {
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        run(100);
        GlRenderer renderer = engine.glView.renderer;
        Thread gl = renderer.getLooper().getThread();
        engine.onDestroy();
        try {
            gl.join(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Android's SoundPool: a file that loads is reported loaded, on the looper of the thread
     * that loaded it (the main one if it has none). Runs set it with
     * {@code @Config(shadows = WallpaperMain.DeviceSoundPool.class)}.
     */
    @Implements(SoundPool.class)
    public static class DeviceSoundPool extends ShadowSoundPool {
        @Implementation
        protected int load(String path, int priority) {
            if (!new File(path).isFile()) {
                return 0;
            }
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            new Handler(looper).post(() -> notifyPathLoaded(path, true));
            return super.load(path, priority);
        }
    }

    static void print(LandscapePart part, String indent, StringBuilder out) {
        if (part.dob != null && !part.dob.isVisible()) {
            return;
        }
        out.append(indent).append(part.name).append('\n');
        for (LandscapePart child : part.getChildren()) {
            print(child, indent + "  ", out);
        }
    }

    @Test
    public void main() throws Exception {
        String location = System.getProperty("wallpaper.location", "524901");
        start(location, System.getProperty("wallpaper.landscape", "com.yowindow.town"),
                "{\"current\": {\"temperature\": -5, \"wind\": {\"speed\": 6, \"direction\": 300},"
                        + " \"clouds\": \"mostlyCloudy\", \"precipitation\": {\"type\": \"snow\"}}}");
        YoStage stage = stage();
        StringBuilder out = new StringBuilder();
        out.append("location: ").append(engine.getModel().getLocation()).append('\n');
        out.append("landscape: ").append(stage.getLandscape().info.getId()).append('\n');
        out.append("frames: ").append(engine.glView.renderer.getFrameCount()).append('\n');
        print(stage.getLandscape().rootPart, "", out);
        System.out.println(out);
        stop();
    }
}
