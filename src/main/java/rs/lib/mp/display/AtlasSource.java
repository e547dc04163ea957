package rs.lib.mp.display;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import app.texture.BitmapTexture;
import app.texture.Texture;
import rs.lib.android.bitmap.BitmapCache;
import rs.lib.android.bitmap.RsBitmap;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.gl.RenderManager;

/**
 * The content of an atlas or sprite tree file, read on a worker thread and turned into textures
 * on the GL thread. The format is described in src/main/assets/README.md: the file
 * {@code <path>.json} (an asset path, or a file path when absolute) holds "sprites", each an
 * "image" (PNG next to the file) or a placeholder "color" with "w" and "h"; a sprite tree also
 * holds "symbols"; an optional "dpiId" gives the density the art was made for.
 */
public final class AtlasSource {
    private final String path;
    private final JSONObject json;
    private final ArrayList<Entry> entries = new ArrayList<>();

    private AtlasSource(String path, JSONObject json) {
        this.path = path;
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Reads the file and decodes its images (worker thread).
     */
    public static AtlasSource read(String path) throws IOException, JSONException {
        AtlasSource source = new AtlasSource(path, new JSONObject(readText(path + ".json")));
        int slash = path.lastIndexOf('/');
        String dir = slash < 0 ? "" : path.substring(0, slash + 1);
        JSONObject sprites = source.json.optJSONObject("sprites");
        if (sprites != null) {
            Iterator<String> keys = sprites.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject spec = sprites.getJSONObject(name);
                Entry e = new Entry(name);
                String image = spec.optString("image", null);
                if (image != null) {
                    e.imagePath = dir + image;
                    e.bitmap = BitmapCache.instance.getPath(e.imagePath);
                } else {
                    e.width = spec.getInt("w");
                    e.height = spec.getInt("h");
                    e.color = Color.parseColor(spec.optString("color", "#ffffff"));
                }
                source.entries.add(e);
            }
        }
        return source;
    }

    /**
     * Makes the textures and the atlas (GL thread).
     */
    public TextureAtlas createAtlas(RenderManager manager, int filter) {
        TextureAtlas atlas = new TextureAtlas();
        int dpiId = json.optInt("dpiId", -1);
        for (Entry e : entries) {
            Texture texture;
            if (e.bitmap != null) {
                BitmapTexture bitmapTexture = new BitmapTexture(manager, e.imagePath, filter, -1);
                bitmapTexture.setRsBitmap(e.bitmap, e.imagePath);
                bitmapTexture.createGLTexture();
                texture = bitmapTexture;
            } else {
                texture = new Texture(manager, e.width, e.height, 4, (ByteBuffer) null, filter);
                texture.setName(path + "#" + e.name);
            }
            texture.setDpiId(dpiId);
            atlas.add(new Sprite(e.name, texture, e.bitmap != null ? 0xffffff : e.color));
        }
        entries.clear();
        return atlas;
    }

    /**
     * Gives back the decoded images when no atlas is made of them.
     */
    public void release() {
        for (Entry e : entries) {
            if (e.bitmap != null) {
                BitmapCache.instance.releasePath(e.imagePath);
            }
        }
        entries.clear();
    }

    static String readText(String path) throws IOException {
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : ContextProvider.instance.requireContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static final class Entry {
        final String name;
        String imagePath;
        RsBitmap bitmap;
        int width;
        int height;
        int color;

        Entry(String name) {
            this.name = name;
        }
    }
}
