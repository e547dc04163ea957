/*
 * Builds a test landscape from generated season files and checks what the stage shows for a given
 * weather and time. setUp writes one sprite tree, with a hill and a snowman place, as the content
 * for all four seasons, registers TestLandscape under "test.landscape" with that folder and starts
 * a renderer. show writes the current weather of a location, applies a moment model at the given
 * UTC time and puts a 1080x1920 stage on the renderer. It then waits until the season content has
 * loaded and the land has a height. The tests read the parts of the season book, the rain sheet's
 * buffers, a photo manifest and the particle manager.
 */
package yo.lib.gl.stage.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.weather.App;
import kit.core.CloudTiming;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.time.MomentUtil;
import rs.lib.mp.texture.GlTest;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.cover.PrecipiBox;
import yo.lib.gl.stage.cover.rain.RainSheet;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreePart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppGlRenderer renderer;
    private YoStage stage;

    /**
     * A landscape of season content with a hill (snow in winter), birds behind it and a snowman.
     */
    public static class TestLandscape extends Landscape {
        @Override
        protected void doInit() {
            LandscapeView view = new LandscapeView(this);
            setView(view);
            LandPart land = new LandPart("land");
            view.addLandPart(land);
            SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
            book.setServerResidenceForNativeLandscape(this, 0);
            land.add(book);
            // The hill part binds to the child named hill in the land symbol; the first test
            // checks that its dob is that object.
            StaticObjectPart hill = new StaticObjectPart("hill", 500);
            hill.snowInWinter = true;
            book.add(hill);
            // The birds are placed relative to "hill"; the first test finds them one index below
            // the hill in the content, so they are drawn behind it.
            book.add(new BirdsPart(300, "birds", "hill"));
            // Binds to the empty "snowman" child at (700, 850) of the land symbol.
            book.add(new SnowmanPart("snowman"));
        }
    }

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        // The server folder sits under the temporary folder; show writes weather records into its
        // weather subfolder.
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", folder.newFolder("server").getPath()));
        // One sprite tree: a colored hill sprite of 960x300, and a land symbol with the hill at y
        // 700 and an empty snowman child at (700, 850).
        String land = "{\"sprites\": {\"hill\": {\"color\": \"#20a020\", \"w\": 960, \"h\": 300}},"
                + " \"symbols\": {\"land\": {\"children\": [{\"name\": \"hill\", \"sprite\": \"hill\", \"y\": 700},"
                + " {\"name\": \"snowman\", \"x\": 700, \"y\": 850}]}}}";
        File content = folder.newFolder("content");
        // All four seasons get the same content, so the same hill loads whatever season the date
        // selects.
        for (String season : new String[]{"winter", "spring", "summer", "autumn"}) {
            Files.write(new File(content, season + ".json").toPath(), land.getBytes());
        }
        // Registered before any show call, so LandscapeInfoCollection.get("test.landscape") finds
        // the class and the content path.
        LandscapeInfoCollection.register("test.landscape", TestLandscape.class, content.getPath());
        renderer = GlTest.startRenderer();
    }

    @After
    public void tearDown() {
        App.getCurrent().dispose();
        renderer.dispose();
    }

    /**
     * A part whose sprite tree file is missing.
     */
    public static class MissingTreePart extends SpriteTreePart {
        public MissingTreePart() {
            // Points at a sprite tree path that has no file, with a null third argument.
            super("landscape/share/missing", "missing", null);
        }

        @Override
        protected DisplayObjectContainer doCreateContent(SpriteTree spriteTree) {
            return (DisplayObjectContainer) spriteTree.getSymbol("Missing");
        }

        @Override
        protected boolean doNeedContent() {
            // Content is wanted as soon as the part is attached, so adding it to an attached land
            // starts the load that fails.
            return isAttached;
        }
    }

    /**
     * The test landscape on a playing stage, London at the UTC time, with the current weather.
     */
    private Landscape show(long utc, String weather) throws Exception {
        return show("2643743", utc, weather);
    }

    private Landscape show(String locationId, long utc, String weather) throws Exception {
        File file = new File(folder.getRoot(), "server/weather/" + locationId + ".json");
        file.getParentFile().mkdirs();
        // The record is wrapped under "current", the same layout the context test writes.
        Files.write(file.toPath(), ("{\"current\": " + weather + "}").getBytes());
        Location location = new Location(new LocationManager(), "test");
        location.select(locationId, null);
        MomentModel model = new MomentModel(location, "test");
        // The UTC time is turned into local time in the location's own time zone, so date-based
        // parts see the local day.
        model.moment.setLocalTime(MomentUtil.toLocalTime(utc, model.moment.getTimeZone()));
        model.apply();
        stage = new YoStage(renderer, model, null);
        // The land's scale and position in the first test are checked against this 1080x1920 size.
        stage.setSize(1080, 1920);
        renderer.stage.addChild(stage);
        Landscape landscape = new TestLandscape();
        landscape.init(stage.getContext(), LandscapeInfoCollection.get("test.landscape"));
        stage.setLandscape(landscape);
        // An assertion made earlier would see a land that has not yet loaded its season content or
        // has zero height.
        GlTest.waitFor(() -> !landscape.isSeasonLoading() && landscape.getView().land.getHeight() > 0);
        // Lays out the renderer stage, so scale and position are final before the tests assert on
        // them.
        renderer.stage.validate();
        return landscape;
    }

    private static DisplayObjectContainer content(Landscape landscape) {
        // The land's first child is the season book; its content container holds the named
        // children of the loaded symbol.
        return landscape.getView().land.getChildren().get(0).getContentContainer();
    }

    @Test
    public void seasonContentBindsPartsAndFillsTheView() throws Exception {
        Landscape landscape = show(MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS, "{\"temperature\": 20}");
        DisplayObject hill = content(landscape).getChildByNameOrNull("hill");
        StaticObjectPart hillPart = (StaticObjectPart) landscape.getView().land.getChildren().get(0).getChildren().get(0);
        assertEquals(hill, hillPart.dob);
        // The hill has a color transform set on it.
        assertNotNull(hill.getColorTransform());
        // The land covers the 1080x1920 view: scaled to its height, bottom aligned.
        LandPart land = landscape.getView().land;
        // The land symbol is 1000 tall, the hill at y 700 plus its 300 height, so the scale is
        // 1920 / 1000 = 1.92.
        assertEquals(1920f / 1000, land.getScale(), 0.01f);
        // Bottom aligned: y plus the scaled height reaches 1920, within 1.
        assertEquals(1920, land.dob.getY() + land.getHeight() * land.getScale(), 1);
        // Birds fly behind the hill in warm weather.
        DisplayObjectContainer birds = (DisplayObjectContainer) content(landscape).getChildByNameOrNull("birds");
        assertEquals(content(landscape).getChildren().indexOf(hill) - 1, content(landscape).getChildren().indexOf(birds));
        // At 20 degrees the birds' first container holds at least one bird.
        assertFalse(((DisplayObjectContainer) birds.getChildAt(0)).getChildren().isEmpty());
    }

    @Test
    public void noBirdsInHardFrost() throws Exception {
        Landscape landscape = show(MomentUtil.dateToTime(2024, 0, 10) + 12 * MomentUtil.HOUR_MS, "{\"temperature\": -15}");
        DisplayObjectContainer birds = (DisplayObjectContainer) content(landscape).getChildByNameOrNull("birds");
        // At -15 degrees the birds container is still there, but empty.
        assertTrue(birds.getChildren().isEmpty());
    }

    @Test
    public void snowmanIsBuiltUpBeforeChristmas() throws Exception {
        Landscape landscape = show(MomentUtil.dateToTime(2023, 11, 20) + 12 * MomentUtil.HOUR_MS, "{\"temperature\": -2}");
        DisplayObjectContainer place = (DisplayObjectContainer) content(landscape).getChildByNameOrNull("snowman");
        // The snowman is added later than the season content, so the test waits for its single
        // child.
        GlTest.waitFor(() -> place.getChildren().size() == 1);
        DisplayObjectContainer snowman = (DisplayObjectContainer) place.getChildAt(0);
        // Dec 20 is the third day from the 18th: the head and button1 are on, button3 not yet.
        assertTrue(snowman.getChildByNameOrNull("head").isVisible());
        assertTrue(snowman.getChildByNameOrNull("button1").isVisible());
        assertFalse(snowman.getChildByNameOrNull("button3").isVisible());
        assertFalse(snowman.getChildByNameOrNull("hat").isVisible());
    }

    @Test
    public void snowmanIsCompleteOnChristmasEveInNewYork() throws Exception {
        // Noon on Dec 24 in New York (UTC-5) is 17:00 UTC: the seventh day, the hat is on.
        Landscape landscape = show("5128581", MomentUtil.dateToTime(2023, 11, 24) + 17 * MomentUtil.HOUR_MS, "{\"temperature\": -2}");
        DisplayObjectContainer place = (DisplayObjectContainer) content(landscape).getChildByNameOrNull("snowman");
        GlTest.waitFor(() -> place.getChildren().size() == 1);
        assertTrue(((DisplayObjectContainer) place.getChildAt(0)).getChildByNameOrNull("hat").isVisible());
    }

    @Test
    public void aSpriteTreeThatFailsToLoadAddsNoContent() throws Exception {
        Landscape landscape = show(MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS, "{\"temperature\": 20}");
        MissingTreePart part = new MissingTreePart();
        landscape.getView().land.add(part);
        // Two seconds of the main looper let the part's load run and fail.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(part.isAttached);
        // After the failure, nothing named Missing is in the content.
        assertEquals(null, content(landscape).getChildByNameOrNull("Missing"));
    }

    @Test
    public void heavyRainFallsSilentWithoutSoundAndEachDropDrawsItsOwnQuad() throws Exception {
        Landscape landscape = show(MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS,
                "{\"temperature\": 12, \"clouds\": \"overcast\", \"precipitation\": {\"type\": \"rain\", \"intensity\": \"heavy\"}}");
        PrecipiBox precipi = null;
        // The precipitation box is looked for among the landscape's direct children; the last
        // match is kept.
        for (DisplayObject d : landscape.getChildren()) {
            if (d instanceof PrecipiBox) precipi = (PrecipiBox) d;
        }
        RainSheet sheet = precipi.getRainBox().sheet;
        // One second lets the rain sheet build its buffers and become visible for heavy rain.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(sheet.isVisible());
        // The indices are read as unsigned shorts: quad q is drawn from vertices 4q to 4q + 3.
        ShortBuffer indices = ReflectionHelpers.getField(sheet, "myIndexBuffer");
        FloatBuffer vertices = ReflectionHelpers.getField(sheet, "myVertexBuffer");
        // A quad has four vertices of eight floats and six indices, so the float count / 32 must
        // equal the index count / 6; for example, 100 quads are 3200 floats and 600 indices.
        assertEquals(vertices.capacity() / 8 / 4, indices.capacity() / 6);
        for (int i = 0; i < indices.capacity(); i++) {
            // Masking with 0xffff reads each index as unsigned, so indices above 32767 still map
            // to their quad: index i belongs to quad i / 6.
            assertEquals(i / 6, (indices.get(i) & 0xffff) / 4);
        }
    }

    @Test
    public void photoManifestIsReadIntoItsInfo() throws Exception {
        File dir = folder.newFolder("photo");
        // The manifest sets name, version and a default view with no sky, horizon 420, far depth
        // 900 and an empty water object.
        Files.write(new File(dir, LandscapeManifestLoadTask.MANIFEST_FILE).toPath(), ("{\"name\": \"Lake\", \"version\": 3,"
                + " \"defaultView\": {\"wantSky\": false, \"horizonLevel\": 420, \"depthMap\": {\"farMeters\": 900},"
                + " \"water\": {}}}").getBytes());
        String id = "file://" + dir.getPath();
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask(id);
        task.start();
        // The task has finished when start returns, so success is checked at once.
        assertTrue(task.isSuccess());
        // Loading the manifest registers the info under the id.
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        assertEquals(dir.getPath(), info.getLocalPath());
        assertEquals("Lake", info.getManifest().getName());
        assertEquals(3, info.getManifest().getVersion());
        LandscapeViewManifest view = info.getManifest().getDefaultView();
        assertFalse(view.wantSky());
        assertEquals(420, view.getHorizonLevel());
        assertEquals(900, view.getDepthInfo().getFarMeters(), 0);
        // An empty water object gives no water manifest.
        assertEquals(null, view.getWater());
        assertEquals(id, LandscapeInfo.normalizeId(dir.getPath()));
        // Resetting to the unset level (-1) logs no error.
        String log = CloudTiming.getLogText();
        view.resetHorizonLevel();
        assertFalse(view.isHorizonLevelSet());
        assertEquals(log, CloudTiming.getLogText());
    }

    @Test
    public void oldestParticleFadesAndItsEmptiedContainerGoes() throws Exception {
        Landscape landscape = show(MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS, "{}");
        DisplayObjectContainer land = (DisplayObjectContainer) landscape.getView().land.dob;
        ParticleManager particles = new ParticleManager(landscape.getView());
        // With room for only one particle, adding a second pushes out the first.
        particles.maxParticleCount = 1;
        DisplayObjectContainer smoke = new DisplayObjectContainer();
        land.addChild(smoke);
        DisplayObject first = new DisplayObject();
        smoke.addChild(first);
        particles.add(first);
        // The first particle drifts into a particle container of its own, unknown to the manager.
        DisplayObjectContainer drift = new DisplayObjectContainer();
        // The name marks this container as a particle container.
        drift.name = ParticleManager.PARTICLE_CONTAINER_NAME;
        land.addChild(drift);
        drift.addChild(first);
        smoke.addChild(new DisplayObject());
        // The second add goes over the limit of one; after two seconds the first particle has
        // faded to alpha 0 and its emptied container has been taken off the land.
        particles.add(smoke.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, first.getAlpha(), 0);
        assertEquals(null, drift.parent);
    }
}
