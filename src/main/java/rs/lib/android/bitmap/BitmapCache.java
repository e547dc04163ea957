/*
 * Reference-counts decoded bitmaps in one map, keyed by a path String or a boxed resource Integer,
 * so the two kinds of key cannot collide. getPath and getResource decode on a miss and add a user.
 * releasePath and releaseResource take a user away, and when none are left they drop the entry and
 * release its RsBitmap. Every public method locks the same instance, so the map and the counts
 * change together.
 */
package rs.lib.android.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import rs.lib.mp.ContextProvider;

/**
 * Decoded bitmaps shared by key and counted: each get adds a user, each release takes one away,
 * and the last release frees the pixels. A path is an asset path, or a file path when absolute.
 */
public final class BitmapCache {
    public static final BitmapCache instance = new BitmapCache();

    private final HashMap<Object, Entry> entries = new HashMap<>();

    private BitmapCache() {
    }

    public synchronized RsBitmap getPath(String path) throws IOException {
        Entry e = entries.get(path);
        if (e == null) {
            // If decoding throws, nothing is stored, so an unreadable path leaves no entry and no
            // count.
            e = new Entry(new RsBitmap(decode(path)));
            entries.put(path, e);
        }
        e.users++;
        return e.bitmap;
    }

    public synchronized RsBitmap getResource(int resource) {
        // The int is boxed to an Integer, which equals the Integer key stored below.
        Entry e = entries.get(resource);
        if (e == null) {
            // requireContext throws IllegalStateException when no Context has been set.
            Context context = ContextProvider.instance.requireContext();
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
            // decodeResource returns null when the resource cannot be decoded as an image.
            if (bitmap == null) {
                throw new IllegalStateException("resource is not a bitmap, id=" + resource);
            }
            e = new Entry(new RsBitmap(bitmap));
            entries.put(resource, e);
        }
        e.users++;
        return e.bitmap;
    }

    public synchronized void releasePath(String path) {
        release(path);
    }

    public synchronized void releaseResource(int resource) {
        release(resource);
    }

    /**
     * Bitmaps held now.
     */
    public synchronized int size() {
        return entries.size();
    }

    /**
     * Releasing an unknown or already freed key does nothing. Each get needs one release: two gets
     * followed by two releases free the bitmap on the second release.
     */
    private void release(Object key) {
        Entry e = entries.get(key);
        if (e == null) {
            return;
        }
        e.users--;
        if (e.users <= 0) {
            entries.remove(key);
            // The entry leaves the map before its pixels are freed, so a later get decodes afresh
            // instead of returning released pixels.
            e.bitmap.release(String.valueOf(key));
        }
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap;
        // A path starting with a slash is read from the file system; any other path is opened
        // through the AssetManager, and try-with-resources closes the stream.
        if (path.startsWith("/")) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            try (InputStream in = ContextProvider.instance.requireContext().getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        // decodeFile and decodeStream return null for data they cannot decode, and that is turned
        // into an IOException.
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return bitmap;
    }

    /**
     * Pairs a bitmap with its number of current users; it is read and changed only under the
     * cache's lock.
     */
    private static final class Entry {
        final RsBitmap bitmap;
        int users;

        Entry(RsBitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
