/*
 * Tests use one scene in this order: construct the host, optionally set eggHunt, call load, then
 * show, and finally dispose. load and setWeather share the weather file under the server folder,
 * and the location id selected in load is the name of that file. Virtual time passes through idle
 * on the main looper, which is how the moment model sees a rewritten weather file.
 */
package seaside.landscape;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.weather.App;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.task.Task;
import rs.lib.mp.texture.GlTest;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeClassLoadTask;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Test host: a playing YoStage (renderer stand-in, sound) for London at a set local time, whose
 * weather is the server folder's weather file, showing a landscape loaded by id with
 * LandscapeClassLoadTask (the registered class, init, preload).
 */
public final class SeaHost {
    public final AppGlRenderer renderer;
    public final SoundManager sound;
    private final File server;
    public YoStage stage;
    /**
     * Read once, in load; changing it afterwards does not touch a stage that is already built.
     */
    public boolean eggHunt;
    /**
     * The task started by the latest load; show waits on it before placing the landscape.
     */
    public Task preload;

    public SeaHost(File server) throws Exception {
        this.server = server;
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        // Stores the folder under the server option before any model is built, so the weather file
        // written there is the one the scene reads.
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getPath()));
        renderer = GlTest.startRenderer();
        sound = new SoundManager(RuntimeEnvironment.getApplication(), "sound");
    }

    /**
     * Starts loading the landscape; {@link #show()} puts it on the stage once its preload is done.
     */
    public Landscape load(String id, long localTime, String weather) throws Exception {
        writeWeather(weather);
        Location location = new Location(new LocationManager(), "test");
        // Uses the same id string as the weather file name in writeWeather, so the selected
        // location and the file stay in step.
        location.select("2643743", null);
        MomentModel model = new MomentModel(location, "test");
        model.moment.setLocalTime(localTime);
        model.apply();
        stage = new YoStage(renderer, model, sound);
        stage.setSize(1080, 1920);
        renderer.stage.addChild(stage);
        stage.setPlay(true);
        stage.getContext().eggHuntModel.setEnabled(eggHunt);
        LandscapeClassLoadTask task = new LandscapeClassLoadTask(stage.getContext(), id);
        preload = task;
        task.start();
        // The landscape is returned while its preload may still be running, so callers hand it to
        // show rather than put it on the stage themselves.
        return task.landscape;
    }

    public void show(Landscape landscape) {
        // Blocks until the preload task reports finished, then polls, validating the renderer
        // stage on each pass, until the season has loaded and the land has a nonzero height.
        GlTest.waitFor(preload::isFinished);
        stage.setLandscape(landscape);
        GlTest.waitFor(() -> {
            renderer.stage.validate();
            return !landscape.isSeasonLoading() && landscape.getView().land.getHeight() > 0;
        });
    }

    /**
     * A new weather file, read by the moment model's minute tick.
     */
    public void setWeather(String weather) throws Exception {
        writeWeather(weather);
        // 61000 ms is one second more than a full minute, so at least one minute tick falls inside
        // the idle.
        idle(61000);
    }

    public void writeWeather(String weather) throws Exception {
        File file = new File(server, "weather/2643743.json");
        file.getParentFile().mkdirs();
        // Wraps the weather under current: {"temperature": 5} is written as {"current":
        // {"temperature": 5}}.
        Files.write(file.toPath(), ("{\"current\": " + weather + "}").getBytes());
    }

    public static DisplayObjectContainer content(Landscape landscape) {
        // The content container of the land's first child, where named clips such as masts_mc and
        // frontLand_mc are looked up.
        return landscape.getView().land.getChildren().get(0).getContentContainer();
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void dispose() {
        if (stage != null) {
            // Swaps in the empty landscape before the app and renderer are disposed; this is
            // skipped when load never ran.
            stage.setLandscape(stage.getEmptyLandscape());
        }
        App.getCurrent().dispose();
        renderer.dispose();
    }
}
