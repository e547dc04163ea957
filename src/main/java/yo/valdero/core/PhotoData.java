package yo.valdero.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtils;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;

/**
 * The editor's document: a photo, its mask (the size of the photo; opaque white is land, clear or
 * black is sky, as in a photo landscape's mask.png) and the landscape info with its manifest.
 * scale is how many pixels of the photo file one pixel of photo stands for (1: the photo at its
 * own size). A new landscape has no folder yet; saving gives it one. photoPath and maskPath are
 * the files the bitmaps came from. In a parcel the bitmaps are kept only when requiresBackup
 * (they then exist only here); otherwise they are read again from their files.
 */
public class PhotoData implements Parcelable {
    public static final String PHOTO_FILE = "photo.jpg";
    public static final String MASK_FILE = "mask.png";

    public LandscapeInfo landscapeInfo;
    public Bitmap photo;
    public Bitmap mask;
    public float scale = 1;
    public boolean requiresBackup;
    public String photoPath;
    public String maskPath;

    public PhotoData(LandscapeInfo landscapeInfo, String photoPath, String maskPath) throws IOException {
        this.landscapeInfo = landscapeInfo;
        this.photoPath = photoPath;
        this.maskPath = maskPath;
        readBitmaps();
    }

    private void readBitmaps() throws IOException {
        photo = decode(photoPath);
        mask = Bitmap.createScaledBitmap(decode(maskPath), photo.getWidth(), photo.getHeight(), true);
    }

    /**
     * A new landscape made of a photo file and its mask file.
     */
    public static PhotoData open(File photo, File mask) throws IOException {
        return new PhotoData(new LandscapeInfo(LandscapeInfo.normalizeId(photo.getAbsolutePath())), photo.getPath(), mask.getPath());
    }

    /**
     * The photo landscape in a folder (its manifest, photo and mask), to edit in place.
     */
    public static PhotoData openLandscape(File dir) throws IOException {
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask(LandscapeInfo.normalizeId(dir.getAbsolutePath()));
        task.start();
        if (!task.isSuccess()) {
            throw new IOException(String.valueOf(task.getError()));
        }
        return new PhotoData(LandscapeInfoCollection.get(task.landscapeId), new File(dir, PHOTO_FILE).getPath(), new File(dir, MASK_FILE).getPath());
    }

    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return bitmap;
    }

    public boolean isNewLandscape() {
        return landscapeInfo.getLocalPath() == null;
    }

    public void release() {
        photo.recycle();
        mask.recycle();
    }

    /**
     * The manifest as landscape.ywlj holds it.
     */
    static String manifestText(LandscapeManifest manifest) {
        LinkedHashMap<String, JsonElement> map = new LinkedHashMap<>();
        JsonUtils.putString(map, "name", manifest.getName());
        JsonUtils.putInt(map, "version", manifest.getVersion());
        JsonUtils.putInt(map, "formatVersion", manifest.getFormatVersion());
        LinkedHashMap<String, JsonElement> view = new LinkedHashMap<>();
        manifest.getDefaultView().writeJson(view);
        map.put("defaultView", new JsonObject(view));
        return new JsonObject(map).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(landscapeInfo.getId());
        out.writeString(landscapeInfo.getLocalPath());
        out.writeString(manifestText(landscapeInfo.getManifest()));
        out.writeString(photoPath);
        out.writeString(maskPath);
        out.writeFloat(scale);
        out.writeInt(requiresBackup ? 1 : 0);
        if (requiresBackup) {
            out.writeParcelable(photo, flags);
            out.writeParcelable(mask, flags);
        }
    }

    private PhotoData(Parcel in) throws IOException {
        landscapeInfo = new LandscapeInfo(in.readString());
        String localPath = in.readString();
        if (localPath != null) {
            landscapeInfo.setLocalPath(localPath);
        }
        landscapeInfo.getManifest().readJson((JsonObject) Json.Default.parseToJsonElement(in.readString()));
        photoPath = in.readString();
        maskPath = in.readString();
        scale = in.readFloat();
        requiresBackup = in.readInt() == 1;
        if (requiresBackup) {
            photo = in.readParcelable(Bitmap.class.getClassLoader());
            mask = in.readParcelable(Bitmap.class.getClassLoader());
        } else {
            readBitmaps();
        }
    }

    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel in) {
            try {
                return new PhotoData(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };
}
