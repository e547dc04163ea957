package valdero.preview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.host.FragmentBackHandler;
import rs.lib.mp.event.ObservableValue;
import rs.lib.mp.locale.Translations;
import valdero.viewmodel.EraserViewModel;
import yo.app.R;
import yo.valdero.core.PhotoData;

/**
 * One step of the photo-landscape editor, in the activity that owns the EraserViewModel. It takes
 * the view model's photo data as its view is made and hands it to onPhotoDataLoaded once the view
 * exists;
 * titles the activity; adds Done to the options menu, enabled by isDoneEnabled (by default once
 * the user changed something); shows a guide text and a progress in its view; is asked first
 * about back presses. close(confirmed) ends the step through onClose.
 */
public abstract class BasePreviewFragment extends Fragment implements FragmentBackHandler {
    public static class Options {
        public boolean trackEvents = true;
    }

    protected final String logTag;
    private final ObservableValue<PhotoData> photoHolder = new ObservableValue<>(null);
    private final Options options = new Options();
    private ViewGroup guide;
    private boolean modified;
    private boolean confirmed;

    protected BasePreviewFragment(String uid) {
        logTag = uid;
    }

    public EraserViewModel getViewModel() {
        return new ViewModelProvider(requireActivity()).get(EraserViewModel.class);
    }

    public ObservableValue<PhotoData> getPhotoHolder() {
        return photoHolder;
    }

    public PhotoData getPhotoData() {
        return photoHolder.getValue();
    }

    public boolean isPhotoLoaded() {
        return getPhotoData() != null;
    }

    public Options getOptions() {
        return options;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPhotoDataLoaded(getPhotoData());
    }

    protected void afterCreateView() {
        // Taken with the view, not when made: the system restores a fragment before its host
        // has put the saved photo back in the view model.
        photoHolder.setValue(getViewModel().getPhoto());
        requireActivity().setTitle(getTitle());
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    protected abstract String getTitle();

    public boolean wantsSky() {
        return true;
    }

    protected boolean isDoneEnabled() {
        return isModified();
    }

    public void onPhotoDataLoaded(PhotoData data) {
    }

    public void releaseResources() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem done = menu.findItem(R.id.done);
        if (done == null) {
            done = menu.add(Menu.NONE, R.id.done, Menu.NONE, Translations.get("Done"));
        }
        done.setEnabled(isDoneEnabled());
    }

    public boolean isModified() {
        return modified;
    }

    void setModified(boolean modified) {
        if (this.modified != modified) {
            this.modified = modified;
            requireActivity().invalidateOptionsMenu();
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean canSave() {
        return isPhotoLoaded();
    }

    public void close(boolean confirmed) {
        this.confirmed = confirmed;
        onClose();
    }

    protected void onClose() {
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean doBackPressed() {
        return onBackPressed();
    }

    @Override
    public boolean canRestore() {
        return true;
    }

    protected void showGuide(ViewGroup section, String text) {
        ((TextView) section.findViewById(R.id.guide_text)).setText(text);
        section.setVisibility(View.VISIBLE);
        guide = section;
    }

    protected void hideGuide() {
        if (guide != null) {
            guide.setVisibility(View.GONE);
        }
    }

    protected void showProgress() {
        requireView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }
}
