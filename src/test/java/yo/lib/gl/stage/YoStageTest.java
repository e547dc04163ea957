/*
 * Runs a stage on a started GL renderer, with the server directory set to a temporary folder, and
 * checks landscape selection by class id. A known id loads through LandscapeClassLoadTask and is
 * set on the stage. Once the main looper has run, the stage reports one switch, an attached view
 * and a sky model sized for a 1080x1920 view. An unknown id fails the task and leaves the stage on
 * its empty landscape. tearDown disposes the App before the renderer.
 */
package yo.lib.gl.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.weather.App;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.event.Event;
import rs.lib.mp.time.MomentUtil;
import rs.lib.mp.texture.GlTest;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.gl.stage.landscape.LandscapeClassLoadTask;
import yo.lib.gl.stage.landscape.SkyLandscape;
import yo.lib.gl.stage.sky.model.SkyModel;
import yo.lib.model.repository.Options;

@RunWith(RobolectricTestRunner.class)
public class YoStageTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    private AppGlRenderer renderer;
    private YoStage stage;

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        // Points the server options at the temporary folder, so any server file the stage reads
        // comes from there.
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getRoot().getPath()));
        renderer = GlTest.startRenderer();
        // The stage gets a fixed UTC time, so the sky state is the same on every run.
        stage = GlTest.londonStage(renderer, MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS);
    }

    @After
    public void tearDown() {
        App.getCurrent().dispose();
        renderer.dispose();
    }

    @Test
    public void loadsTheSkyLandscapeByIdAndShowsIt() {
        int[] switches = new int[1];
        stage.onLandscapeSwitch.add((Event e) -> switches[0]++);
        // What YoStageLandscapeSelectTask does with the task that LandscapeLoadTaskFactory gives.
        LandscapeLoadTask task = new LandscapeClassLoadTask(stage.getContext(), SkyLandscape.ID);
        task.start();
        // task.landscape is read only after the task has finished.
        GlTest.waitFor(task::isFinished);
        stage.setLandscape(task.landscape);
        // The switch event and the view's attachment are checked only after the main looper has
        // run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stage.getLandscape() instanceof SkyLandscape);
        assertEquals(1, switches[0]);
        assertTrue(stage.getLandscape().getView().isAttached);
        assertTrue(stage.getContext().isPlay());
        // Validating lays out the renderer stage, so the sky model has its final size.
        renderer.stage.validate();
        SkyModel sky = stage.getLandscape().getView().getSkyModel();
        assertNotNull(sky);
        // The sky is measured in its own scaled units: a scale of 2 gives a width of 540 and a
        // height of 960, each within 1.
        assertEquals(1080 / sky.getScale(), sky.getWidth(), 1);
        assertEquals(1920 / sky.getScale(), sky.getHeight(), 1);
    }

    @Test
    public void unknownIdFailsTheLoad() {
        LandscapeLoadTask unknown = new LandscapeClassLoadTask(stage.getContext(), "com.example.none");
        // The task has already failed when start returns, so its error is checked without waiting.
        unknown.start();
        assertNotNull(unknown.getError());
        assertNull(unknown.landscape);
        assertSame(stage.getEmptyLandscape(), stage.getLandscape());
    }
}
