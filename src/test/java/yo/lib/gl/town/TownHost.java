package yo.lib.gl.town;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.display.Stage;
import rs.lib.mp.time.MomentUtil;
import rs.lib.pixi.GlTouchEvent;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Test-only landscape host: a renderer stand-in whose stage lives on the main thread, a moment
 * model fixed at a local date and hour (London), a playing context with sound, and a landscape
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
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", Files.createTempDirectory("town").toString()));
        Location location = new Location(new LocationManager(), "test");
        location.select("2643743", null);
        model = new MomentModel(location, "test");
        setTime(year, month, day, hour);
        renderer.onSurfaceCreated(null, null);
        sound = new SoundManager(RuntimeEnvironment.getApplication(), "sound");
        context = new LandscapeContext(renderer, model, sound);
        landscape.init(context, new LandscapeInfo("test"));
        view = new LandscapeView(landscape);
        landscape.setView(view);
        view.addLandPart(land);
        context.getStage().addChild(landscape);
        landscape.attach();
        context.setPlay(true);
        landscape.setPlay(true);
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
