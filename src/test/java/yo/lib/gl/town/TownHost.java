package yo.lib.gl.town;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.weather.App;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.display.Stage;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.texture.GlTest;
import rs.lib.mp.time.MomentUtil;
import rs.lib.pixi.GlTouchEvent;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapePoint;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.town.car.CarStreet;
import yo.lib.gl.town.street.Street;
import yo.lib.gl.town.street.StreetLane;
import yo.lib.gl.town.street.StreetLife;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Test-only landscape host (parts go on {@link #land}, then {@link #start()}): a renderer stand-in whose stage lives on the main thread (with an App and the shared textures), a moment
 * model fixed at a local date and hour (London unless given), a playing context with sound, and a landscape
 * with one view and its land, attached to the stage.
 */
public final class TownHost {
    public final AppGlRenderer renderer = new AppGlRenderer(null, "town");
    public final SoundManager sound;
    public final MomentModel model;
    public final LandscapeContext context;
    public final Landscape landscape = new Landscape();
    public final LandscapeView view;
    public final LandPart land = new LandPart("land");

    public TownHost(int year, int month, int day, float hour) throws Exception {
        this("2643743", year, month, day, hour);
    }

    public TownHost(String locationId, int year, int month, int day, float hour) throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", Files.createTempDirectory("town").toString()));
        Location location = new Location(new LocationManager(), "test");
        location.select(locationId, null);
        model = new MomentModel(location, "test");
        setTime(year, month, day, hour);
        renderer.onSurfaceCreated(null, null);
        App.forThread(Thread.currentThread()).getTexturesRepo().createLoadTask(renderer).start();
        GlTest.idle(renderer);
        sound = new SoundManager(RuntimeEnvironment.getApplication(), "sound");
        context = new LandscapeContext(renderer, model, sound);
        landscape.init(context, new LandscapeInfo("test"));
        view = new LandscapeView(landscape);
        landscape.setView(view);
        view.addLandPart(land);
    }

    /**
     * Runs the landscape's preload (a second at most), then attaches it to the stage and plays.
     */
    public void start() {
        LoadTask preload = landscape.createPreloadTask();
        preload.start();
        GlTest.idle(renderer);
        for (int i = 0; i < 10 && !preload.isFinished(); i++) {
            idle(100);
            GlTest.idle(renderer);
        }
        if (!preload.isSuccess()) {
            throw new IllegalStateException("preload failed: " + preload.getError());
        }
        context.getStage().addChild(landscape);
        landscape.attach();
        context.setPlay(true);
        landscape.setPlay(true);
    }

    /**
     * A street life on the land: a walkers' street and a two-lane car street, seen with the
     * ground row 400 at distance 800 and 500 at 400 (focal length 400).
     */
    public StreetLife addStreetLife(LandscapePoint[] ghostPoints) {
        Street[] streets = {new Street(-50, 450, 700), new CarStreet(-100, 500, 600, new StreetLane(560, 2), new StreetLane(640, 1))};
        StreetLife street = new StreetLife("street", new float[]{400, 800, 500, 400}, 400, streets, ghostPoints);
        land.add(street);
        return street;
    }

    /**
     * The land's children of the class.
     */
    public <T> List<T> find(Class<T> c) {
        ArrayList<T> list = new ArrayList<>();
        for (DisplayObject d : ((DisplayObjectContainer) land.dob).getChildren()) {
            if (c.isInstance(d)) {
                list.add(c.cast(d));
            }
        }
        return list;
    }

    public void setTime(int year, int month, int day, float hour) {
        model.moment.setLocalTime(MomentUtil.dateToTime(year, month, day) + (long) (hour * MomentUtil.HOUR_MS));
        model.apply();
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A tap (down, then up) at the middle of the object's hit rect (else bounds), through the stage.
     */
    public void tap(DisplayObject dob) {
        FloatRect b = dob.getHitRect() != null ? dob.getHitRect() : dob.getLocalBounds();
        FloatPoint p = dob.localToGlobal(new FloatPoint(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2));
        Stage stage = context.getStage();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, p.x, p.y, 0);
            stage.processTouch(new GlTouchEvent(e, t), t);
        }
    }

    public void dispose() {
        renderer.dispose();
    }
}
