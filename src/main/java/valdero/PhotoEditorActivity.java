package valdero;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.IOException;

import app.host.FragmentHostActivity;
import app.weather.App;
import kit.android.AndroidHost;
import kotlin.Unit;
import rs.lib.mp.AsyncResources;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.locale.Translations;
import valdero.preview.EditorScreenFragment;
import valdero.viewmodel.EraserViewModel;
import valdero.viewmodel.Screen;
import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;
import yo.valdero.core.PhotoData;

/**
 * The photo-landscape editor. It edits a photo and its mask (extras photo and mask, file paths)
 * into a new landscape, or the landscape in a folder (extra landscape) in place, with the screens
 * of PreviewFragment as its EraserViewModel leads: a new landscape from the view model's start
 * screen (horizon level, then pan and crop), a saved one from its outline ("Edit Landscape").
 * When the steps are complete the preview shows the result; its Done saves, and the activity
 * ends with RESULT_OK and the landscape's id (the file URI of its folder) as data. The photo is
 * read on the worker thread; the host's async resources are ready when it is.
 */
public class PhotoEditorActivity extends FragmentHostActivity<EditorScreenFragment> {
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_MASK = "mask";
    public static final String EXTRA_LANDSCAPE = "landscape";

    private EraserViewModel viewModel;
    private App app;

    public PhotoEditorActivity() {
        super(new AsyncResources(), android.R.id.content);
    }

    @Override
    protected void doBeforeCreate(Bundle savedInstanceState) {
        if (AndroidHost.getInstance() == null) {
            AndroidHost.init(this);
        }
        viewModel = new ViewModelProvider(this).get(EraserViewModel.class);
        if (viewModel.getPhoto() == null && savedInstanceState != null) {
            viewModel.setPhoto(savedInstanceState.getParcelable(EraserViewModel.EXTRA_PHOTO_DATA));
        }
        if (viewModel.getPhoto() != null) {
            getAsyncResources().setReady();
            return;
        }
        Intent intent = getIntent();
        ThreadPool.getExecutor().post(() -> {
            PhotoData photo = null;
            try {
                String landscape = intent.getStringExtra(EXTRA_LANDSCAPE);
                photo = landscape != null ? PhotoData.openLandscape(new File(landscape))
                        : PhotoData.open(new File(intent.getStringExtra(EXTRA_PHOTO)), new File(intent.getStringExtra(EXTRA_MASK)));
            } catch (IOException | RuntimeException e) {
                android.util.Log.e("PhotoEditorActivity", "photo not read", e);
            }
            PhotoData loaded = photo;
            runOnUiThread(() -> {
                if (isDestroyed()) {
                    return;
                }
                if (loaded == null) {
                    Toast.makeText(this, Translations.get("Error"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                viewModel.setPhoto(loaded);
                getAsyncResources().setReady();
            });
        });
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        if (!App.getInstances().containsKey(Thread.currentThread())) {
            app = App.forThread(Thread.currentThread());
        }
        viewModel.setScreenListener(screen -> {
            show(EditorScreenFragment.create(modeOf(screen), -1));
            return Unit.INSTANCE;
        });
        viewModel.setCompleteCallback(() -> {
            onStepsComplete();
            return Unit.INSTANCE;
        });
        viewModel.setCancelCallback(() -> {
            finish();
            return Unit.INSTANCE;
        });
        viewModel.setErrorCallback(message -> {
            Toast.makeText(this, message.text, Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        });
        viewModel.setSaveResultCallback(success -> {
            if (success) {
                setResult(RESULT_OK, new Intent().setData(Uri.parse(viewModel.getPhoto().landscapeInfo.getId())));
                finish();
            }
            return Unit.INSTANCE;
        });
        Bundle extras = getIntent().getExtras();
        viewModel.onViewCreated(extras != null ? extras : new Bundle());
    }

    /**
     * The first screen; the view model's screen listener puts it in.
     */
    @Override
    protected EditorScreenFragment doCreateFragment(Bundle savedInstanceState) {
        if (viewModel.getPhoto().isNewLandscape()) {
            viewModel.showStartScreen();
        } else {
            show(EditorScreenFragment.create(4, -1));
        }
        return null;
    }

    private static int modeOf(Screen screen) {
        switch (screen) {
            case HORIZON_LEVEL:
                return 2;
            case CROP:
                return 3;
            case OUTLINE:
                return 4;
            default:
                throw new IllegalArgumentException("No screen for " + screen);
        }
    }

    private void show(EditorScreenFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Shows the preview, or saves when it is shown.
     */
    private void onStepsComplete() {
        EditorScreenFragment shown = (EditorScreenFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (shown == null || shown.getMode() != 1) {
            PhotoData photo = viewModel.getPhoto();
            LandscapeViewManifest view = photo.landscapeInfo.getManifest().getDefaultView();
            show(EditorScreenFragment.create(1, view.isHorizonLevelSet() ? Math.round(view.getHorizonLevel() / photo.scale) : -1));
        } else if (!viewModel.isSaving()) {
            viewModel.saveLandscape();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            viewModel.onDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel.getPhoto() != null) {
            viewModel.onSaveInstanceState(outState, false);
        }
    }

    @Override
    protected void doPostDestroy() {
        if (app != null) {
            app.dispose();
        }
    }
}
