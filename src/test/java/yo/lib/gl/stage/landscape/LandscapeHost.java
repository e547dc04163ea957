package yo.lib.gl.stage.landscape;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.weather.App;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.time.MomentUtil;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.YoStage;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Test-only: a built-in landscape loaded by its id onto a playing YoStage (GPU stand-in), London
 * at a local time, with the weather given through the weather file of the server stand-in.
 */
public final class LandscapeHost {
    public final AppGlRenderer renderer = new AppGlRenderer(null, "test");
    public final File server;
    public final Location location = new Location(new LocationManager(), "test");
    public final MomentModel model;
    public final YoStage stage;
    public final Landscape landscape;

    public LandscapeHost(File server, String id, long localTime, String weather) throws Exception {
        this.server = server;
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getPath()));
        renderer.onSurfaceCreated(null, null);
        App.forThread(Thread.currentThread());
        LoadTaskGroup shared = App.getCurrent().getTexturesRepo().createLoadTask(renderer);
        shared.start();
        waitFor(shared::isFinished);
        writeWeather(weather);
        location.select("2643743", null);
        model = new MomentModel(location, "test");
        model.moment.setLocalTime(localTime);
        model.apply();
        stage = new YoStage(renderer, model, null);
        stage.setSize(1080, 1920);
        renderer.stage.addChild(stage);
        // What LandscapeClassLoadTask does for the id.
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        landscape = info.getLandscapeClass().newInstance();
        landscape.init(stage.getContext(), info);
        LoadTask preload = landscape.createPreloadTask();
        preload.start();
        waitFor(preload::isFinished);
        stage.setLandscape(landscape);
        waitFor(() -> !landscape.isSeasonLoading() && landscape.getView().land.getHeight() > 0);
        renderer.stage.validate();
    }

    public static long time(int year, int month, int day, float hour) {
        return MomentUtil.dateToTime(year, month, day) + (long) (hour * MomentUtil.HOUR_MS);
    }

    public void writeWeather(String current) throws Exception {
        File file = new File(server, "weather/2643743.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"current\": " + current + "}").getBytes());
    }

    /**
     * Gives the landscape other weather, as the wallpaper's minute reload of the file does.
     */
    public void setWeather(String current) throws Exception {
        writeWeather(current);
        location.weather.load("2643743");
        model.apply();
        idle(100);
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The landscape's season content.
     */
    public DisplayObjectContainer content() {
        return landscape.getView().land.getChildren().get(0).getContentContainer();
    }

    public DisplayObject find(String path) {
        DisplayObject dob = content();
        for (String name : path.split("/")) {
            dob = ((DisplayObjectContainer) dob).getChildByNameOrNull(name);
        }
        return dob;
    }

    public void dispose() {
        App.getCurrent().dispose2();
        renderer.dispose();
    }
}
