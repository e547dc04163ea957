/*
 * Runs photo landscapes through their whole load path under Robolectric. Each test builds a
 * landscape folder with landscapeFolder, then loads it with show: a PhotoLandscapeLoadTask runs,
 * idle drains both loopers, the landscape is set on the YoStage and its PhotoLand is returned for
 * inspection. setUp points the options' "server" dir at a temporary folder, where the remote test
 * writes its files, and starts a renderer and a stage at midday; tearDown disposes both.
 * ProgramCountingGles replaces GLES20 in one test to count live shader programs. lastLog reads
 * Robolectric's captured log to check which shader defines were compiled and which bitmaps were
 * released.
 */
package yo.lib.gl.stage.landscape.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLog;

import app.weather.App;
import core.lib.shared.model.landscape.LandscapeServer;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.texture.GlTest;
import rs.lib.mp.time.MomentUtil;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.model.repository.Options;

/**
 * Photo landscapes made from a photo and a mask, loaded by path, content URI and from the
 * landscape server, over the sky of a YoStage.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoLandscapeTest {
    /**
     * Gives each test a fresh directory, deleted afterwards, so landscapes written by one test are
     * not seen by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Root of the options' server dir; the remote test writes its landscape under landscape/<name>
     * inside it.
     */
    private File server;
    private AppGlRenderer renderer;
    private YoStage stage;

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        server = folder.newFolder("server");
        // Written before the renderer and stage are made, so every landscape-server access in a
        // test goes to the temporary folder.
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getPath()));
        renderer = GlTest.startRenderer();
        // Adding 12 hours to the date's start puts the stage at midday.
        stage = GlTest.londonStage(renderer, MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS);
    }

    @After
    public void tearDown() {
        // Both are disposed after every test, so the next setUp starts with a new App and a new
        // renderer.
        App.getCurrent().dispose();
        renderer.dispose();
    }

    /**
     * Alternates draining the thread pool's looper with advancing the main looper by 500 ms, 20
     * times (10 s of main-thread time). This lets chains of tasks that pass results back and forth
     * between the two threads complete.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * A landscape folder: the manifest, a w x h photo, its mask (land below the horizon, h / 2) and
     * parallax map.
     */
    private static File landscapeFolder(File dir, int version, int w, int h) throws Exception {
        // mkdirs allows a nested path that does not exist yet, such as server/landscape/lake; the
        // remote test also calls this again on an existing folder to overwrite it in place.
        dir.mkdirs();
        // horizonLevel is h / 2, e.g. 15 for a 30-pixel-high photo. That is the row where the
        // photo and the mask switch from sky to land.
        Files.write(new File(dir, "landscape.ywlj").toPath(), ("{\"name\": \"Pond\", \"version\": " + version
                + ", \"defaultView\": {\"horizonLevel\": " + h / 2 + ", \"parallaxMap\": {\"speedRps\": 0.5}}}").getBytes());
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Top half is gray sky, bottom half green land; the mask is black above the
                // horizon and white below it.
                photo.setPixel(x, y, y < h / 2 ? Color.GRAY : Color.GREEN);
                mask.setPixel(x, y, y < h / 2 ? Color.BLACK : Color.WHITE);
            }
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "mask.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The parallax map reuses the mask bitmap, saved as a JPEG.
        try (OutputStream out = new FileOutputStream(new File(dir, "parallax_map.jpg"))) {
            mask.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return dir;
    }

    /**
     * Turns FileNotFoundException into an unchecked exception, so it can be used inside the
     * content resolver's Supplier lambda, which cannot throw checked exceptions.
     */
    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the landscape of the id onto the stage and gives its land.
     */
    private PhotoLand show(String id) {
        // Every kind of id the tests use passes through LandscapeInfo.normalizeId before being
        // parsed as a Uri: a file path, a content URI and a server URL.
        LandscapeLoadTask task = new PhotoLandscapeLoadTask(stage.getContext(), Uri.parse(LandscapeInfo.normalizeId(id)));
        task.start();
        idle();
        // The task's error is the failure message, so a failed load shows its cause.
        assertTrue(String.valueOf(task.getError()), task.isSuccess());
        stage.setLandscape(task.landscape);
        renderer.stage.validate();
        // The land is reached through the view, so a landscape whose view is not a
        // PhotoLandscapeView fails here with a ClassCastException.
        return ((PhotoLandscapeView) task.landscape.getView()).getPhotoLand();
    }

    @Test
    public void localLandscapeByPathShowsThePhotoWithItsMaskOverTheSky() throws Exception {
        File dir = landscapeFolder(folder.newFolder("pond"), 1, 40, 30);
        // Parallax and play are switched on before loading, so the land comes up with its parallax
        // texture and animates during the later idle.
        stage.getContext().setParallaxEnabled(true);
        stage.setPlay(true);
        PhotoLand land = show(dir.getPath());
        Landscape landscape = stage.getLandscape();
        assertTrue(landscape instanceof PhotoLandscape);
        assertEquals(40, land.getPhotoSprite().getWidth(), 0);
        // The mask: sky (top half) opaque, land clear.
        assertEquals(255, Color.alpha(land.getMaskBitmap8().getPixel(20, 5)));
        assertEquals(0, Color.alpha(land.getMaskBitmap8().getPixel(20, 25)));
        // The sky is behind the land, and the photo covers the 1080 x 1920 view, bottom aligned.
        PhotoLandscapeView view = (PhotoLandscapeView) landscape.getView();
        assertTrue(view.getSkyModel() != null);
        DisplayObject sky = view.getTexturedPart().getChildren().get(0).dob;
        assertTrue(sky.parent.getChildren().indexOf(sky) < land.dob.parent.getChildren().indexOf(land.dob));
        // The view is 1920 high and the photo 30, so the scale is 1920 / 30 = 64. The 40-pixel
        // width then becomes 2560, wider than the 1080 view, so the photo covers it.
        assertEquals(1920f / 30, land.getScale(), 0.01f);
        // 15 is the manifest's horizonLevel, h / 2 for h = 30.
        assertEquals(15, land.getSkyHorizonLevel(), 0);
        // The parallax map turns the photo.
        assertTrue(land.haveParallaxTexture() && land.isParallaxEnabled());
        // Lets the animation run, so the rotation moves away from zero.
        idle();
        assertTrue(view.getParallaxRotationY() != 0);
    }

    @Test
    public void contentUriLandscapeReadsItsFilesThroughTheResolver() throws Exception {
        File dir = landscapeFolder(folder.newFolder("shared"), 1, 40, 30);
        String id = "content://test.landscapes/shared";
        // parallax_map.jpg is not registered, and the load still has to succeed.
        for (String name : new String[]{"landscape.ywlj", "photo.jpg", "mask.png"}) {
            // Each file URI under the content id gets a supplier that opens a new stream on the
            // folder's file at every read.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse(id + "/" + name), () -> open(new File(dir, name)));
        }
        PhotoLand land = show(id);
        assertEquals(30, land.getPhotoSprite().getHeight(), 0);
        assertEquals("Pond", stage.getLandscape().info.getManifest().getName());
    }

    @Test
    public void remoteLandscapeDownloadsChecksItsVersionDailyAndRedownloads() throws Exception {
        // The id is the landscape server URL plus the name; the files are written under
        // landscape/lake in the options' server dir.
        String id = LandscapeServer.URL + "lake";
        File files = landscapeFolder(new File(server, "landscape/lake"), 1, 40, 30);
        show(id);
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        File local = new File(info.getLocalPath());
        assertTrue(new File(local, "photo.jpg").isFile());
        // The first load records when the server version was checked.
        assertFalse(MomentUtil.isUnset(info.getServerVersionCheckTimestamp()));

        // A new version on the server: not seen within the day, the downloaded files stay.
        landscapeFolder(files, 2, 20, 10);
        assertEquals(40, show(id).getPhotoSprite().getWidth(), 0);
        assertFalse(info.isRedownloadPending());
        // A day later the check finds it; the next load removes the files and downloads them again.
        info.setServerVersionCheckTimestamp(MomentUtil.now() - 25 * MomentUtil.HOUR_MS);
        show(id);
        // The extra idle lets the version check finish and mark a redownload as pending.
        idle();
        assertTrue(info.isRedownloadPending());
        // The pending redownload takes place during this next load.
        assertEquals(20, show(id).getPhotoSprite().getWidth(), 0);
        assertFalse(info.isRedownloadPending());
        assertEquals(2, info.getManifest().getVersion());
    }

    /**
     * GLES20 that counts the programs alive (created and not deleted).
     */
    @Implements(GLES20.class)
    public static class ProgramCountingGles extends ShadowGLES20 {
        /**
         * Net count of programs, created minus deleted; the test compares its value before and
         * after rather than relying on an absolute number.
         */
        static int programs;

        @Implementation
        protected static int glCreateProgram() {
            programs++;
            // Delegates to the default shadow for the program id; glDeleteProgram below only
            // counts and does not delegate.
            return ShadowGLES20.glCreateProgram();
        }

        @Implementation
        protected static void glDeleteProgram(int program) {
            programs--;
        }
    }

    /**
     * Gives the last logged message that starts with prefix, or null when none match.
     */
    private static String lastLog(String prefix) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(prefix)) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    @Config(shadows = ProgramCountingGles.class)
    public void photoSpriteFollowsTheParallaxSwitchAndReleasesItsShader() throws Exception {
        File dir = landscapeFolder(folder.newFolder("pond"), 1, 40, 30);
        stage.getContext().setParallaxEnabled(true);
        // Parallax is on but photo animation is off, so the first shader compile must not carry
        // the PARALLAX define.
        stage.getContext().setAnimatePhotoLandscapes(false);
        PhotoLand land = show(dir.getPath());
        // Snapshot taken before the sprite compiles anything. Once the landscape is disposed, the
        // count must return to this value.
        int programs = ProgramCountingGles.programs;
        // The GL renderer sets the sprite up on its first draw, here without parallax.
        land.getPhotoSprite().doInit();
        assertFalse(lastLog("Compiling shader shaders/photo_sprite.glsl").contains(" PARALLAX "));
        // Magic parallax turned on: the shader is compiled again with PARALLAX.
        stage.getContext().setAnimatePhotoLandscapes(true);
        // apply pushes the changed setting to the land, which then compiles the shader again.
        stage.getContext().apply();
        assertTrue(land.isParallaxEnabled());
        assertTrue(lastLog("Compiling shader shaders/photo_sprite.glsl").contains(" PARALLAX "));
        // Disposing the landscape releases the sprite's shader.
        stage.setLandscape(stage.getEmptyLandscape());
        assertTrue(land.getPhotoSprite().isDisposed());
        assertEquals(programs, ProgramCountingGles.programs);
    }

    @Test
    public void failedLoadDisposesTheWaterMaskTexture() throws Exception {
        File dir = landscapeFolder(folder.newFolder("lake"), 1, 40, 30);
        // The manifest now declares water with a maskAabb, and water_mask.png is a copy of the
        // mask. Loading therefore prepares a water mask, while the deleted photo makes the load
        // fail.
        Files.write(new File(dir, "landscape.ywlj").toPath(), "{\"name\": \"Lake\", \"defaultView\": {\"water\": {\"maskAabb\": {\"width\": 1, \"height\": 1}}}}".getBytes());
        Files.copy(new File(dir, "mask.png").toPath(), new File(dir, "water_mask.png").toPath());
        new File(dir, "photo.jpg").delete();
        // Loaded without show, because show asserts that the load succeeds.
        LandscapeLoadTask task = new PhotoLandscapeLoadTask(stage.getContext(), Uri.fromFile(dir));
        task.start();
        idle();
        assertFalse(task.isSuccess());
        // Both release log lines must appear, and they carry the name from the replaced manifest.
        assertTrue(lastLog("releaseBitmap() name=photo, landscape.name=Lake") != null);
        assertTrue(lastLog("releaseBitmap() name=water mask, landscape.name=Lake") != null);
    }
}
