/*
 * A Robolectric test that builds a real LandscapeContext from a weather file written into a
 * temporary server folder, then checks LandscapeSoundController's sounds at night, at noon and
 * when paused. Loop state is read by reflection from private fields: a LoopSound counts as playing
 * while its streamId is non-zero. Short sounds are observed through the shadow of the SoundPool
 * held inside the context's SoundPool2. The pool checks only come after the main looper has been
 * idled for some seconds, so that scheduled sounds have had their turn.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kit.base.sound.LoopSound;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.Threads;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.time.MomentUtil;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;
import yo.lib.sound.UniversalSoundContext;

@RunWith(RobolectricTestRunner.class)
public class LandscapeSoundControllerTest {
    /**
     * A fresh folder for each test acts as the server directory the weather is read from.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    public static boolean playing(LoopSound sound) {
        return (int) ReflectionHelpers.getField(sound, "streamId") != 0;
    }

    private static LoopSound loop(Object owner, String field) {
        // The return type is inferred at the call site, so a field that is not a LoopSound fails
        // there with a ClassCastException.
        return ReflectionHelpers.getField(owner, field);
    }

    /**
     * A landscape context in London on 2024-06-21 at the local hour, with the current weather.
     */
    public static LandscapeContext context(File server, String current, int hour) throws Exception {
        // The context must be set before Options and the SoundManager below are used.
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getPath()));
        // The file name must match the location id selected below, or the model finds no weather.
        File weather = new File(server, "weather/2643743.json");
        weather.getParentFile().mkdirs();
        // The caller's JSON becomes the value of "current"; for example, the test passes a
        // temperature of 20 and a wind of speed 8.
        Files.write(weather.toPath(), ("{\"current\": " + current + "}").getBytes());
        Location location = new Location(new LocationManager(), "test");
        location.select("2643743", null);
        MomentModel model = new MomentModel(location, "test");
        // The hour is added as milliseconds after the day's start; the night case passes 23.
        model.moment.setLocalTime(MomentUtil.dateToTime(2024, 5, 21) + hour * MomentUtil.HOUR_MS);
        model.apply();
        // Stands in for the renderer with no GL: the main thread serves as its thread controller,
        // and render requests do nothing.
        Renderer renderer = new Renderer("test") {
            @Override
            public ThreadController getThreadController() {
                return Threads.getMain();
            }

            @Override
            public void requestRender() {
            }
        };
        return new LandscapeContext(renderer, model, new SoundManager(RuntimeEnvironment.getApplication(), "sound"));
    }

    @Test
    public void soundsFollowTimeWeatherWindAndPlay() throws Exception {
        LandscapeContext context = context(server.getRoot(), "{\"temperature\": 20, \"wind\": {\"speed\": 8, \"direction\": 90}}", 23);
        SoundManager manager = context.soundManager;
        MomentModel model = context.momentModel;
        long midsummer = MomentUtil.dateToTime(2024, 5, 21);
        DynamicWindModel wind = new DynamicWindModel();
        wind.setContext(context);
        LandscapeSoundController controller = new LandscapeSoundController(context, wind);
        // Play is switched on before start, so the sounds start out playing.
        controller.setPlay(true);
        controller.start();

        // A warm summer night: brook (right channel, 0.8), crickets, wind and frogs; no birds.
        LoopSound brook = loop(controller, "brookSound");
        assertTrue(playing(brook));
        assertEquals(0.8f, brook.volume, 1e-6f);
        LoopSound crickets = loop(ReflectionHelpers.getField(controller, "cricketSound"), "loop");
        assertTrue(playing(crickets));
        assertTrue(playing(loop(ReflectionHelpers.getField(controller, "windSound"), "loop")));
        UniversalSoundContext soundContext = ReflectionHelpers.getField(controller, "soundContext");
        // The SoundPool is reached through the context's SoundPool2 so its shadow can report what
        // was played.
        SoundPool pool = ReflectionHelpers.getField(soundContext.pool, "pool");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Passes if either frog sound was played at least once.
        assertFalse(shadowOf(pool).getPathPlaybacks(manager.getSoundPath("yolib/frog-01")).isEmpty()
                && shadowOf(pool).getPathPlaybacks(manager.getSoundPath("yolib/frog-02")).isEmpty());
        assertTrue(shadowOf(pool).getPathPlaybacks(manager.getSoundPath("yolib/bird-01")).isEmpty());

        // Noon: the crickets stop and the birds sing.
        model.moment.setLocalTime(midsummer + 12 * MomentUtil.HOUR_MS);
        // After the time changes, apply lets the controller re-read the context; the crickets are
        // checked right after.
        context.apply();
        assertFalse(playing(crickets));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        int birds = 0;
        // The birds are counted over all three sounds, since any one of them may be the one that
        // played.
        for (String name : new String[]{"bird-01", "bird-02", "bird-03"}) {
            birds += shadowOf(pool).getPathPlaybacks(manager.getSoundPath("yolib/" + name)).size();
        }
        assertTrue(birds > 0);

        // The landscape pauses: every loop stops.
        controller.setPlay(false);
        assertFalse(playing(brook));
        // Disposes the controller so its sounds and pool are released.
        controller.dispose();
    }
}
