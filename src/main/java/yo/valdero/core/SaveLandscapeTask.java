package yo.valdero.core;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import rs.lib.mp.RsError;
import rs.lib.mp.task.LoadTask;
import yo.host.Host;
import yo.host.ui.landscape.LandscapeStorage;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;

/**
 * Writes the photo as a photo landscape folder: its manifest landscape.ywlj, photo.jpg and
 * mask.png. With a name, a new landscape: the folder of that name in the landscape storage's
 * {@link LandscapeStorage.Folder#MY} folder, after which the photo data stands for the saved
 * landscape (its info is put in LandscapeInfoCollection under the folder's id); with
 * removeSource the files it was read from are deleted. Without a name, the landscape's own folder
 * (saved in place), and its info tells the change.
 */
public class SaveLandscapeTask extends LoadTask {
    private final PhotoData photo;
    private final String name;
    private boolean removeSource;

    public SaveLandscapeTask(PhotoData photo, String name) {
        this.photo = photo;
        this.name = name;
        setName("SaveLandscapeTask, name=" + name);
    }

    public void setRemoveSource(boolean removeSource) {
        this.removeSource = removeSource;
    }

    @Override
    protected void doStart() {
        File dir;
        if (name == null) {
            dir = new File(photo.landscapeInfo.getLocalPath());
        } else {
            File my = Host.geti().getModel().getLandscapeStorage().findFolder(LandscapeStorage.Folder.MY);
            dir = my == null ? null : new File(my, name);
            if (dir == null || !dir.mkdirs()) {
                errorFinish(new RsError("storage", "no folder for " + name));
                return;
            }
        }
        File photoFile = new File(dir, PhotoData.PHOTO_FILE);
        File maskFile = new File(dir, PhotoData.MASK_FILE);
        try {
            write(photo.photo, Bitmap.CompressFormat.JPEG, photoFile);
            write(photo.mask, Bitmap.CompressFormat.PNG, maskFile);
            Files.write(new File(dir, LandscapeManifestLoadTask.MANIFEST_FILE).toPath(), PhotoData.manifestText(photo.landscapeInfo.getManifest()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            errorFinish(new RsError("io", String.valueOf(e)));
            return;
        }
        if (name != null) {
            if (removeSource) {
                new File(photo.photoPath).delete();
                new File(photo.maskPath).delete();
            }
            LandscapeInfo info = new LandscapeInfo(LandscapeInfo.normalizeId(dir.getAbsolutePath()));
            info.setLocalPath(dir.getPath());
            info.setManifest(photo.landscapeInfo.getManifest());
            LandscapeInfoCollection.put(info);
            photo.landscapeInfo = info;
            photo.photoPath = photoFile.getPath();
            photo.maskPath = maskFile.getPath();
        } else {
            photo.landscapeInfo.invalidateAll();
            photo.landscapeInfo.apply();
        }
        photo.requiresBackup = false;
        done();
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("not written: " + file);
            }
        }
    }
}
