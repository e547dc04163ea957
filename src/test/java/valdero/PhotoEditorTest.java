/*
 * Runs PhotoEditorActivity under Robolectric on generated images and checks its screens by mode
 * number: 2 for a new photo, 3 after Next, 1 for the preview and 4 when an existing landscape is
 * edited. Every step that posts work is followed by idle, which drains the thread pool, GL
 * renderer and main loopers in turn. Every screen change is followed by open, which hands the new
 * GL view a surface by hand. Helpers find the current screen through the fragment in the content
 * view, so they follow whichever screen is shown. Saving is checked through the files written, the
 * activity result and the options.
 */
package valdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import app.valdero.PreviewGlView;
import rs.lib.mp.ThreadPool;
import valdero.preview.EditorScreenFragment;
import yo.app.R;
import yo.host.ui.landscape.LandscapeStorage;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.sky.model.SkyModel;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;
import yo.lib.model.repository.Options;
import yo.valdero.core.PhotoData;
import yo.valdero.ui.view.PreviewPhotoView;

/**
 * The photo-landscape editor (P1-P4) on a 240 x 160 photo whose mask makes its top 64 rows sky;
 * `mvn -q -Dtest=PhotoEditorTest test` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Replaced by each start and by the restore test; the helpers read whichever activity is
     * current.
     */
    private PhotoEditorActivity activity;

    private File photo(String dir) throws Exception {
        File folder = tmp.newFolder(dir);
        Bitmap photo = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        // The ground color fills the whole photo first, and the loop below repaints rows 0 to 63
        // with a sky color, so the edge is at row 64.
        photo.eraseColor(Color.rgb(40, 160, 40));
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 240; x++) {
                photo.setPixel(x, y, Color.rgb(120, 160, 250));
            }
        }
        // Only rows 64 to 159 of the mask are white; the rows above keep the bitmap's initial
        // pixels, and the preview checks expect those rows to come out fully transparent.
        for (int y = 64; y < 160; y++) {
            for (int x = 0; x < 240; x++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        // JPEG for the photo and PNG for the mask, since PNG keeps the alpha channel and JPEG does
        // not.
        write(photo, Bitmap.CompressFormat.JPEG, new File(folder, PhotoData.PHOTO_FILE));
        write(mask, Bitmap.CompressFormat.PNG, new File(folder, PhotoData.MASK_FILE));
        return folder;
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }

    /**
     * A saved landscape: the photo with its manifest.
     */
    private File landscape() throws Exception {
        File folder = photo("saved");
        // The name Mine and horizon 64 are what the edit tests expect to still find after a save.
        Files.write(new File(folder, "landscape.ywlj").toPath(), "{\"name\": \"Mine\", \"defaultView\": {\"horizonLevel\": 64}}".getBytes());
        return folder;
    }

    /**
     * Starts the editor on the photo and mask in the folder (as a new landscape), or on the
     * landscape in it, and opens its first screen.
     */
    private void start(File folder, boolean landscape) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        if (landscape) {
            intent.putExtra(PhotoEditorActivity.EXTRA_LANDSCAPE, folder.getPath());
        } else {
            // A new landscape needs two extras, one for the photo file and one for the mask; an
            // existing landscape needs only its folder path.
            intent.putExtra(PhotoEditorActivity.EXTRA_PHOTO, new File(folder, PhotoData.PHOTO_FILE).getPath())
                    .putExtra(PhotoEditorActivity.EXTRA_MASK, new File(folder, PhotoData.MASK_FILE).getPath());
        }
        // setup takes the activity through to resumed, after which open waits for its first
        // screen.
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        open();
    }

    private EditorScreenFragment screen() {
        // Looked up on every call, so helpers always reach the screen now shown.
        return (EditorScreenFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T extends View> T view(int id) {
        return screen().requireView().findViewById(id);
    }

    private PreviewGlView glView() {
        EditorScreenFragment screen = screen();
        // Returns null instead of throwing while no screen or view exists yet, so idle can call it
        // at any point.
        ViewGroup main = screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.main_content);
        return main == null || main.getChildCount() == 0 ? null : (PreviewGlView) main.getChildAt(0);
    }

    private void idle() {
        // Work can pass between the thread pool, the GL thread and the main thread several times,
        // so the three loopers are drained in turn for a fixed 20 rounds. The GL view is looked up
        // each round because a screen may appear midway.
        for (int i = 0; i < 20; i++) {
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            PreviewGlView gl = glView();
            if (gl != null) shadowOf(gl.renderer.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The screen shown gets its GL surface, as Android gives it, and loads.
     */
    private void open() {
        idle();
        // With no real surface in the test, the surface callbacks are called directly, with a size
        // of 320 × 400.
        glView().surfaceCreated((android.view.SurfaceHolder) null);
        glView().surfaceChanged(null, 0, 320, 400);
        idle();
        // A splash set to GONE is taken as the sign that the screen has finished loading.
        assertEquals(View.GONE, view(R.id.splash).getVisibility());
    }

    private void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Sends down, a move to the midpoint, a move to the end and up, 50 ms apart, all on one
        // view; the final idle applies the gesture's effects before the caller checks them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /**
     * The sky of the landscape behind the photo.
     */
    private SkyModel sky() {
        // The renderer stage's first child is taken to be the YoStage.
        return ((YoStage) glView().renderer.stage.getChildAt(0)).getLandscape().getView().getSkyModel();
    }

    private LandscapeViewManifest manifest() {
        return screen().getPhotoData().landscapeInfo.getManifest().getDefaultView();
    }

    private int light() {
        // The color multiply of the preview's lighting filter; the cast fails if any other filter
        // type is set.
        return ((LightingColorFilter) ((PreviewPhotoView) view(R.id.preview_view)).getColorFilter()).getColorMultiply();
    }

    /**
     * A new landscape: the horizon is found, then Next and the crop's Accept lead to the preview.
     */
    private void toPreview() throws Exception {
        start(photo("new"), false);
        // The screen's Next button; the screen that follows needs open again.
        view(R.id.button).performClick();
        idle();
        open();
        ((ViewGroup) view(R.id.crop_view_container)).findViewById(R.id.button).performClick();
        idle();
        open();
    }

    @Test
    public void previewShowsThePhotoOverTheSkyAndASwipeChangesItsLight() throws Exception {
        toPreview();
        assertEquals(1, screen().getMode());
        Bitmap shown = ((BitmapDrawable) ((PreviewPhotoView) view(R.id.preview_view)).getDrawable()).getBitmap();
        // Column 120 at row 20 lies in the sky rows (0 to 63) and row 140 in the ground rows, so
        // the mask must have made the first transparent and the second opaque.
        assertEquals(0, Color.alpha(shown.getPixel(120, 20)));
        assertEquals(255, Color.alpha(shown.getPixel(120, 140)));
        RoboMenu menu = new RoboMenu(activity);
        // Builds and prepares the options menu the way the framework would, before Done is
        // checked.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.done).isEnabled());

        View container = view(R.id.container);
        // Two horizontal swipes across the container at y 200, one 130 pixels long and one 120;
        // the checks expect the second to leave less green in the light and a lower sun.
        drag(container, 50, 200, 180, 200);
        int noon = light();
        float sun = sky().getSunScreenElevation();
        drag(container, 50, 200, 170, 200);
        int midnight = light();
        assertTrue(Color.green(noon) > Color.green(midnight));
        assertTrue(sun > sky().getSunScreenElevation());
    }

    @Test
    public void aScreenRestoredAfterTheProcessEndedShowsThePhotoAgain() throws Exception {
        toPreview();
        Bundle state = new Bundle();
        // Saves the instance state, then builds a new activity from it with the same intent, as
        // happens after the process has ended.
        activity.onSaveInstanceState(state);
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, activity.getIntent()).setup(state).get();
        open();
        assertEquals(1, screen().getMode());
    }

    @Test
    public void theHorizonIsFoundWhenUnsetAndTheHandleSetsItAndCutsTheSkyThere() throws Exception {
        start(photo("new"), false);
        assertEquals(2, screen().getMode());
        // The horizon is found at row 64, the first ground row of the generated photo.
        assertEquals(64, manifest().getHorizonLevel());
        PreviewPhotoView preview = view(R.id.preview_view);
        float y = preview.getThumbVerticalPosition();
        // Drags the horizon handle 30 view pixels down from its current position.
        drag(preview, 100, y, 100, y + 30);
        float[] p = {0, y + 30};
        Matrix toPhoto = new Matrix();
        // Inverting the photo matrix maps the handle's new view position back to photo pixels; the
        // horizon level must equal that row, truncated to an int.
        preview.getPhotoMatrix().invert(toPhoto);
        toPhoto.mapPoints(p);
        assertEquals((int) p[1], manifest().getHorizonLevel());
        YoStage stage = (YoStage) glView().renderer.stage.getChildAt(0);
        assertEquals((int) preview.getThumbVerticalPosition(), stage.getLandscape().info.getManifest().getDefaultView().getHorizonLevel());
        SkyModel sky = sky();
        // Sky height times scale must match the handle position within one pixel, so the sky is
        // cut where the handle sits.
        assertEquals(preview.getThumbVerticalPosition(), sky.getHeight() * sky.getScale(), 1);
    }

    @Test
    public void cropAndOutlineApplyAndBackWithChangesSaves() throws Exception {
        start(photo("new"), false);
        view(R.id.button).performClick();
        idle();
        open();
        assertEquals(3, screen().getMode());
        View frame = ((ViewGroup) view(R.id.crop_view_container)).getChildAt(0);
        // The crop frame fits the 240 × 160 photo by the smaller ratio and centers it vertically.
        // For example, a 320 × 400 frame would give a scale of 4/3 and a top of (400 − 213.3) / 2
        // ≈ 93.3.
        float scale = Math.min(frame.getWidth() / 240f, frame.getHeight() / 160f);
        float top = (frame.getHeight() - 160 * scale) / 2;
        // Drags the top edge down by 20 photo rows, converted to view pixels with the same scale.
        drag(frame, frame.getWidth() / 2f, top, frame.getWidth() / 2f, top + 20 * scale);
        ((ViewGroup) view(R.id.crop_view_container)).findViewById(R.id.button).performClick();
        idle();
        assertEquals(1, screen().getMode());
        // 160 − 20 = 140 rows remain, and the horizon moves up with the cut, from 64 to 44.
        assertEquals(140, screen().getPhotoData().photo.getHeight());
        assertEquals(44, manifest().getHorizonLevel());

        File old = landscape();
        start(old, true);
        assertEquals(4, screen().getMode());
        assertEquals("Edit Landscape", activity.getTitle());
        this.<SeekBar>view(R.id.blur_radius).setProgress(50);
        // A progress of 50 is expected to give a blur radius of 0.5.
        assertEquals(0.5f, manifest().getMaskBlurRadius(), 0);
        Bitmap shown = ((BitmapDrawable) ((PreviewPhotoView) view(R.id.preview_view)).getDrawable()).getBitmap();
        // With the blur on, the last sky row (63) gains some alpha and the first ground row (64)
        // is no longer fully opaque.
        assertTrue(Color.alpha(shown.getPixel(120, 63)) > 0);
        assertTrue(Color.alpha(shown.getPixel(120, 64)) < 255);
        // Back with unsaved changes is expected to finish the activity and write the manifest,
        // which is checked below.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(new String(Files.readAllBytes(new File(old, "landscape.ywlj").toPath())).contains("\"maskBlurRadius\":0.5"));
    }

    @Test
    public void savingWritesANewLandscapeUnderAFreeNameOrAnOldOneInPlaceAndReportsErrors() throws Exception {
        // The storage path lies under a regular file, so no folder can be made there; the save
        // must fail with an Error toast and the activity must stay open.
        Options.getWrite().getJson().put(LandscapeStorage.OPTION, new File(tmp.newFile(), "landscapes").getPath());
        toPreview();
        shadowOf(activity).clickMenuItem(R.id.done);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertFalse(activity.isFinishing());

        File storage = tmp.newFolder("storage");
        // Landscape 1 already exists, so the free name expected is Landscape 2.
        assertTrue(new File(storage, "my/Landscape 1").mkdirs());
        Options.getWrite().getJson().put(LandscapeStorage.OPTION, storage.getPath());
        shadowOf(activity).clickMenuItem(R.id.done);
        idle();
        File saved = new File(storage, "my/Landscape 2");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(LandscapeInfo.normalizeId(saved.getPath()), shadowOf(activity).getResultIntent().getDataString());
        // The counter read back is 2, the same number as in the new landscape's name.
        assertEquals(2, Options.getRead().getJson().optLong("savedAuthorLandscapeCounter"));
        // The saved mask keeps all 160 rows, because this landscape was not cropped.
        assertEquals(160, BitmapFactory.decodeFile(new File(saved, PhotoData.MASK_FILE).getPath()).getHeight());
        String manifest = new String(Files.readAllBytes(new File(saved, "landscape.ywlj").toPath()));
        assertTrue(manifest, manifest.contains("\"name\":\"Landscape 2\"") && manifest.contains("\"horizonLevel\":64"));

        File old = landscape();
        start(old, true);
        this.<SeekBar>view(R.id.blur_radius).setProgress(50);
        // Accept and then Done on the next screen save the edited landscape.
        shadowOf(activity).clickMenuItem(R.id.accept);
        idle();
        open();
        shadowOf(activity).clickMenuItem(R.id.done);
        idle();
        assertEquals(LandscapeInfo.normalizeId(old.getPath()), shadowOf(activity).getResultIntent().getDataString());
        manifest = new String(Files.readAllBytes(new File(old, "landscape.ywlj").toPath()));
        assertTrue(manifest, manifest.contains("\"maskBlurRadius\":0.5") && manifest.contains("\"name\":\"Mine\""));
        // There are still two entries under my, Landscape 1 and Landscape 2, so saving the
        // existing landscape added nothing there.
        assertEquals(2, storage.toPath().resolve("my").toFile().list().length);
    }
}
