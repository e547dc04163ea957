package valdero.preview;

import android.os.Bundle;
import android.widget.SeekBar;

import app.valdero.graphics.PhotoComposer;
import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;
import yo.valdero.core.PhotoData;

/**
 * A screen of the editor: the preview in the mode that its arguments name (1 preview, 2 horizon
 * level, 3 pan and crop, 4 outline) with the horizon level (photo pixels) the preview shows.
 * The outline's bar sets how much the outline of the land is blurred (the mask blur radius), and
 * the picture shows it.
 */
public class EditorScreenFragment extends PreviewFragment {
    private static final String MODE = "mode";
    private boolean backPressed;

    public EditorScreenFragment() {
        super("EditorScreen");
    }

    public static EditorScreenFragment create(int mode, int horizonLevel) {
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        if (horizonLevel >= 0) {
            args.putInt("horizonLevel", horizonLevel);
        }
        EditorScreenFragment fragment = new EditorScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getMode() {
        return requireArguments().getInt(MODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setMode(getMode());
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        backPressed = true;
        try {
            return super.onBackPressed();
        } finally {
            backPressed = false;
        }
    }

    /**
     * Back with changes saves the landscape as Done does: in place, or a new one under a free
     * name. Next and Accept leave the saving to the preview's Done.
     */
    @Override
    protected void onSave() {
        if (backPressed) {
            getViewModel().saveLandscape();
        }
    }

    @Override
    public void onHorizonLevelChanged(float y, boolean action) {
        super.onHorizonLevelChanged(y, action);
        setModified(true);
    }

    @Override
    protected void afterPhotoDataLoaded() {
        if (getMode() != 4) {
            return;
        }
        LandscapeViewManifest view = getPhotoData().landscapeInfo.getManifest().getDefaultView();
        SeekBar bar = requireView().findViewById(R.id.blur_radius);
        float radius = view.getMaskBlurRadius();
        bar.setProgress(Float.isNaN(radius) ? 0 : Math.round(radius * bar.getMax()));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                view.setMaskBlurRadius(progress / (float) seekBar.getMax());
                setModified(true);
                showOutline();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showOutline();
    }

    private void showOutline() {
        PhotoData data = getPhotoData();
        onPreviewReady(PhotoComposer.compose(data.landscapeInfo, data.photo, data.mask));
    }
}
