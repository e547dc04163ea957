/*
 * Runs the live wallpaper through the WallpaperMain harness, mostly at Moscow with snow, and
 * checks what the user sees: which landscape loads, when the wait screen covers it and whether
 * frames keep coming. It covers how settings, home changes, widget moments, scrolling, tilt,
 * visibility and taps act on the stage, and how sounds play and pause. Each test acts through
 * settings, the host's controllers or engine callbacks, lets time pass with run, and reads results
 * from the stage or renderer.
 */
package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import kit.core.CloudTiming;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.MomentUtil;
import yo.host.Host;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.space.SunGlowBox;
import yo.lib.gl.ui.screen.wait.WaitScreen;
import yo.lib.model.repository.Options;
import yo.wallpaper.model.settings.InspectorSettings;
import yo.wallpaper.model.settings.WallpaperSettings;
import yo.wallpaper.view.LocationInfoView;

/**
 * W1-W9: the wallpaper service as Android starts it (WallpaperMain), at Moscow with snow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperMain.DeviceSoundPool.class)
public class WallpaperTest {
    private static final String MOSCOW = "524901";
    private static final String SNOW = "{\"current\": {\"temperature\": -5, \"precipitation\": {\"type\": \"snow\"}}}";
    /**
     * JUnit makes a new test instance per test, so each test gets its own harness.
     */
    private final WallpaperMain w = new WallpaperMain();

    private void start(String landscapeId) throws Exception {
        w.start(MOSCOW, landscapeId, SNOW);
    }

    @After
    public void tearDown() {
        // w6DestroyedWhileALandscapeLoads stops the wallpaper itself and clears engine, so this
        // check keeps stop from running twice.
        if (w.engine != null) {
            w.stop();
        }
    }

    private String landscapeId() {
        return w.stage().getLandscape().info.getId();
    }

    private boolean waitShown() {
        WaitScreen wait = w.engine.getRenderer().screenController.getWaitScreen();
        // A wait screen that is still fading out counts as shown until its alpha reaches 0.
        return wait.isVisible() && wait.getAlpha() > 0;
    }

    private int framesIn(long ms) {
        int frames = w.engine.glView.renderer.getFrameCount();
        // run takes one 33 ms step for each t from 0 through ms inclusive, so run(330) is 11 steps
        // and run(660) is 21; the frame thresholds below are judged against those counts.
        w.run(ms);
        return w.engine.glView.renderer.getFrameCount() - frames;
    }

    private static <T> T find(DisplayObject dob, Class<T> type, String name) {
        // Searches depth-first, parent before children, and returns the first match; a null name
        // matches any object of the type, and null comes back when nothing matches.
        if (type.isInstance(dob) && (name == null || name.equals(dob.name))) {
            return type.cast(dob);
        }
        if (dob instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void w1ShowsTheHomeLandscapeAfterTheWaitScreen() throws Exception {
        // create is used without run so the wait screen can be seen at full alpha after a single
        // step, since run(0) still runs one 33 ms step.
        w.create(MOSCOW, "com.yowindow.ocean", SNOW);
        w.run(0);
        WaitScreen wait = w.engine.getRenderer().screenController.getWaitScreen();
        assertTrue(wait.isVisible() && wait.getAlpha() == 1);
        w.run(3000);
        assertEquals("com.yowindow.ocean", landscapeId());
        assertEquals(MOSCOW, w.engine.getModel().getLocation().getResolvedId());
        assertFalse(waitShown());
        assertTrue(w.stage().isPlay());
        // At least 8 frames in 11 steps means the stage is rendering continuously.
        assertTrue(framesIn(330) >= 8);
    }

    @Test
    public void w2FollowsSettings() throws Exception {
        start("com.yowindow.sky");
        WallpaperSettings.setDynamic(false);
        WallpaperSettings.setSelectedLandscapeId("com.yowindow.ocean");
        InspectorSettings.setInspectorVisible(true);
        w.run(3000);
        assertEquals("com.yowindow.ocean", landscapeId());
        // With dynamic off the view renders only on demand and the stage does not play, so fewer
        // than 3 frames arrive in 21 steps; turning dynamic back on restores play and frames.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, w.engine.glView.getRenderMode());
        assertFalse(w.stage().isPlay());
        assertTrue(framesIn(660) < 3);
        assertNotNull(find(w.engine.getScreenController().getScreen(), DisplayObject.class, "background"));
        WallpaperSettings.setDynamic(true);
        w.run(300);
        assertTrue(w.stage().isPlay());
        assertTrue(framesIn(330) >= 8);
    }

    @Test
    public void w3LoadsTheLandscapeOfANewHome() throws Exception {
        start("com.yowindow.sky");
        // landscapes maps a location id to its landscape id; the entry is put before the home
        // changes, and the new home then loads it.
        org.json.JSONObject landscapes = yo.lib.model.repository.Options.getWrite().getJson().getJSONObject("landscapes");
        landscapes.put("2643743", "com.yowindow.ocean");
        Host.geti().getModel().getLocationManager().setHomeId("2643743");
        w.run(3000);
        assertEquals("2643743", w.engine.getModel().getLocation().getResolvedId());
        assertEquals("com.yowindow.ocean", landscapeId());
    }

    @Test
    public void w4WidgetMomentSwitchesLocationAndMoment() throws Exception {
        start("com.yowindow.sky");
        Moment moment = new Moment();
        // Five hours ahead of the clock, so the model's moment can be told apart from the live
        // one.
        moment.setLocalTime(System.currentTimeMillis() + 5 * 3600_000L);
        Host.geti().getWidgetController().setMoment("2147714", moment);
        w.run(3000);
        assertEquals("2147714", w.engine.getModel().getLocation().getResolvedId());
        assertEquals(moment.getTime(), w.engine.getModel().getMomentModel().moment.getTime());
    }

    @Test
    public void w5ScrollPansAndTiltTurnsTheLand() throws Exception {
        start("com.yowindow.town");
        WallpaperSettings.setParallaxEnabled(true);
        // With parallax on, moving the x offset from 0 to 1, a −1080 pixel step across the
        // 1080-wide surface, must move the land by more than 1.
        w.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        w.run(300);
        DisplayObject land = w.stage().getLandscape().getLand().dob;
        float x0 = land.getX();
        w.engine.onOffsetsChanged(1, 0, 0.25f, 0, -1080, 0);
        w.run(300);
        assertNotEquals(x0, land.getX(), 1);

        SensorEvent tilt = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR),
                new float[]{0.1f, 0.05f, 0, 0.99f, 0}).build();
        // The rotation event goes straight to the sensor controller; the view's parallax rotation
        // must then leave zero.
        w.engine.getSensorController().onSensorChanged(tilt);
        w.run(300);
        LandscapeView view = w.stage().getLandscape().getView();
        assertNotEquals(0, view.getParallaxRotationX() + view.getParallaxRotationY(), 0.001);
    }

    @Test
    public void w6HiddenSleepsShownWakes() throws Exception {
        start("com.yowindow.sky");
        WallpaperSettings.setVolume(0.5f);
        SoundManager sound = w.engine.getSoundController();
        // Hidden, then shown: stage play, sound playback and a steady frame rate of at least 15
        // frames in 21 steps each follow visibility.
        for (boolean visible : new boolean[]{false, true}) {
            w.engine.onVisibilityChanged(visible);
            w.run(100);
            assertEquals(visible, w.stage().isPlay());
            assertEquals(visible, sound.isPlaybackAllowed());
            assertEquals(visible, framesIn(660) >= 15);
        }
        // Muting on hide leaves the chosen volume untouched.
        assertEquals(0.5f, sound.getVolume(), 0);
    }

    @Test
    public void w6HiddenWhileTheFirstLandscapeLoadsIsMuted() throws Exception {
        w.create(MOSCOW, "com.yowindow.sky", SNOW);
        WallpaperSettings.setVolume(0.5f);
        w.run(0);
        // Hidden after one step, before the first landscape has loaded; the load finishing later
        // must not allow playback again.
        w.engine.onVisibilityChanged(false);
        w.run(3000);
        assertFalse(w.engine.getSoundController().isPlaybackAllowed());
    }

    @Test
    public void w7LocationNameShowsForTwoSeconds() throws Exception {
        start("com.yowindow.sky");
        LocationInfoView info = find(w.engine.getScreenController().getScreen(), LocationInfoView.class, null);
        Host.geti().getModel().getLocationManager().setHomeId("2643743");
        // Changing the home shows the new place's name by 500 ms and hides it again before 3500
        // ms.
        w.run(500);
        assertTrue(info.infoText.isVisible());
        assertEquals("London", info.infoText.getText());
        w.run(3000);
        assertFalse(info.infoText.isVisible());
    }

    @Test
    public void w8WaitScreenCoversLoadsAndReportsAStuckOne() throws Exception {
        start("com.yowindow.valley");
        WaitScreen wait = w.engine.getRenderer().screenController.getWaitScreen();
        WallpaperSettings.setSelectedLandscapeId("com.yowindow.seaside");
        // One step already puts the new landscape on stage, with the wait screen at full alpha
        // over it.
        w.run(0);
        assertEquals("com.yowindow.seaside", landscapeId());
        assertTrue(wait.isVisible() && wait.getAlpha() == 1);
        w.run(3000);
        assertFalse(waitShown());

        LoadTask stuck = new LoadTask() {
        };
        // The task is added and later cancelled on the GL thread through queueEvent; it never
        // finishes, so after 21 seconds the wait screen still shows and the log reports it stuck.
        w.engine.glView.queueEvent(() -> w.engine.getRenderer().screenController.addTask(stuck, true));
        w.run(21000);
        assertTrue(wait.isVisible());
        assertTrue(CloudTiming.getLogText().contains("WaitScreen stuck"));
        w.engine.glView.queueEvent(stuck::cancel);
    }

    @Test
    public void sunGlowOverTheLandAtNoonAndEggsWithTheEggHuntOption() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        // The eggHunt option is set before start, and eggs are present as soon as the village has
        // loaded.
        Options.getWrite().getJson().put("wallpaper", new JSONObject().put("eggHunt", true));
        w.start(MOSCOW, "com.yowindow.village", "{\"current\": {\"clouds\": \"clear\"}}");
        assertNotNull(find(w.stage(), EggActor.class, null));
        Moment noon = new Moment();
        noon.setTimeZone(3);
        // Noon local time on June 21, with month 5 counted from zero, in time zone 3, delivered as
        // a widget moment for Moscow.
        noon.setLocalTime(MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS);
        Host.geti().getWidgetController().setMoment(MOSCOW, noon);
        w.run(300);
        LandscapeView view = w.stage().getLandscape().getView();
        List<DisplayObject> layers = ((DisplayObjectContainer) view.dob).getChildren();
        SunGlowBox glow = find(view.dob, SunGlowBox.class, null);
        // The sun glow must be the layer right after the land among the view's children, with its
        // first child visible.
        assertEquals(layers.indexOf(view.land.dob) + 1, layers.indexOf(glow));
        assertTrue(glow.getChildAt(0).isVisible());
    }

    @Test
    public void w9ClockTapOpensTheAlarmList() throws Exception {
        start("com.yowindow.town");
        DisplayObject clock = find(w.stage(), DisplayObject.class, "clock");
        // Aims at the centre of the clock's hit rect, or of its local bounds when it has none,
        // turned into global coordinates.
        FloatRect b = clock.getHitRect() != null ? clock.getHitRect() : clock.getLocalBounds();
        FloatPoint p = clock.localToGlobal(new FloatPoint(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2));
        long t = SystemClock.uptimeMillis();
        w.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // A down and an up 50 ms apart at the same point make the tap.
        w.engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        w.run(300);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AlarmListActivity.class.getName(), intent.getComponent().getClassName());
    }

    private void choose(String landscapeId) {
        // Selects a landscape and gives it 3000 ms to load.
        WallpaperSettings.setSelectedLandscapeId(landscapeId);
        w.run(3000);
    }

    @Test
    public void w1FailedHomeLandscapeGoesOnEmpty() throws Exception {
        // An unknown landscape id falls back to #empty with no wait screen left, and a later valid
        // choice still loads.
        start("com.yowindow.nowhere");
        assertEquals("#empty", landscapeId());
        assertFalse(waitShown());
        choose("com.yowindow.sky");
        assertEquals("com.yowindow.sky", landscapeId());
    }

    @Test
    public void w2FailedPhotoLandscapeShowsEmpty() throws Exception {
        start("com.yowindow.sky");
        // A photo landscape path that does not exist also ends on #empty, which still renders
        // continuously.
        choose("/deleted/landscape");
        assertEquals("#empty", landscapeId());
        assertTrue(framesIn(330) >= 8);
    }

    @Test
    public void w6DestroyedWhileALandscapeLoads() throws Exception {
        start("com.yowindow.sky");
        WallpaperSettings.setSelectedLandscapeId("/deleted/landscape");
        // 500 ms in, the failing load still has the wait screen up when the wallpaper is
        // destroyed; engine is cleared so tearDown does not stop it again.
        w.run(500);
        assertTrue(waitShown());
        w.stop();
        w.engine = null;
    }

    @Test
    public void w8QuickLoadFadesTheWaitScreenOut() throws Exception {
        start("com.yowindow.valley");
        // Switching from the valley to the sky leaves no wait screen after 3000 ms.
        choose("com.yowindow.sky");
        assertEquals("com.yowindow.sky", landscapeId());
        assertFalse(waitShown());
    }

    @Test
    public void w4WidgetMomentWhileTheWaitScreenFadesOut() throws Exception {
        w.create(MOSCOW, "com.yowindow.sky", SNOW);
        // Steps one at a time, up to 300 steps, until the sky is on stage while the wait screen is
        // still fading; stageModel is checked first because landscapeId reads through it.
        for (int i = 0; i < 300 && (w.engine.getRenderer().stageModel == null || !"com.yowindow.sky".equals(landscapeId())); i++) {
            w.run(0);
        }
        assertTrue(waitShown());
        // A widget moment arriving mid-fade must not leave the wait screen up or the stage paused.
        Host.geti().getWidgetController().setMoment("2147714", new Moment());
        w.run(3000);
        assertFalse(waitShown());
        assertTrue(w.stage().isPlay());
    }

    @Test
    public void w4WidgetMomentInAnotherSeasonLoadsItsLandscape() throws Exception {
        start("com.yowindow.valley");
        // Maps 2147714 to the seaside, then sends a June noon moment there; the wallpaper must
        // load that landscape.
        Options.getWrite().getJson().getJSONObject("landscapes").put("2147714", "com.yowindow.seaside");
        Moment moment = new Moment();
        moment.setLocalTime(MomentUtil.dateToTime(2026, 5, 21) + 12 * MomentUtil.HOUR_MS);
        Host.geti().getWidgetController().setMoment("2147714", moment);
        w.run(3000);
        assertEquals("com.yowindow.seaside", landscapeId());
    }

    @Test
    public void randomRotatesInASecondEngine() throws Exception {
        w.start(MOSCOW, "#random", SNOW);
        // A second engine on the same service; after 30 minutes of main-looper time its random
        // landscape must differ.
        w.stopEngine();
        w.startEngine();
        w.run(3000);
        String id = landscapeId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        w.run(3000);
        assertNotEquals(id, landscapeId());
    }

    @Test
    public void airportAndOceanSoundsPlay() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every media player shadow as it is created; the first one must be playing once
        // the airport has loaded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        w.create(MOSCOW, "com.yowindow.airport", SNOW);
        WallpaperSettings.setVolume(0.5f);
        w.run(3000);
        assertEquals("com.yowindow.airport", landscapeId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        choose("com.yowindow.ocean");
        assertNotNull(find(w.stage(), WaterLayer.class, null).getSoundController());
    }

    @Test
    public void sleepingStagePausesSkyAndRain() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // With rain, the first player created is playing; turning dynamic off pauses it and stops
        // the sky's content play.
        w.create(MOSCOW, "com.yowindow.sky", "{\"current\": {\"temperature\": 12, \"precipitation\": {\"type\": \"rain\"}}}");
        WallpaperSettings.setVolume(0.5f);
        w.run(3000);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        WallpaperSettings.setDynamic(false);
        w.run(300);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertFalse(find(w.stage(), ClassicSky.class, null).isContentPlay());
    }
}
