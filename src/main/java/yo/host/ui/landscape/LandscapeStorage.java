package yo.host.ui.landscape;

import android.net.Uri;

import java.io.File;

import rs.lib.mp.ContextProvider;
import yo.lib.model.repository.Options;

/**
 * The user's landscape storage: a folder on disk, the option "storageYoWindowFolder" (a file URI
 * or a path), else "landscapes" in the app's files folder. Each {@link Folder} is a sub-folder
 * of it; a photo landscape is a folder inside one.
 */
public class LandscapeStorage {
    public static final String OPTION = "storageYoWindowFolder";

    public enum Folder {
        MY("my");

        public final String dirName;

        Folder(String dirName) {
            this.dirName = dirName;
        }
    }

    private File getRoot() {
        Uri uri = Options.getUri(OPTION);
        if (uri == null) {
            return new File(ContextProvider.instance.requireContext().getFilesDir(), "landscapes");
        }
        return new File(uri.getScheme() == null ? uri.toString() : uri.getPath());
    }

    /**
     * True when the storage folder exists or could be made.
     */
    public boolean isStorageAvailable() {
        File root = getRoot();
        return root.isDirectory() || root.mkdirs();
    }

    /**
     * The folder, made when missing; null when the storage cannot hold it.
     */
    public File findFolder(Folder folder) {
        if (!isStorageAvailable()) {
            return null;
        }
        File dir = new File(getRoot(), folder.dirName);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
