package yo.lib.model.repository;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kit.core.json.JsonUtil;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.Log;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The user's options: one JSON object kept in options.json in the app's files folder. Readers
 * and writers change the JSON in place, then call {@link #invalidate()}; soon after, on the main
 * thread, the file is written and {@link #onChange} is dispatched (once for any number of
 * invalidations).
 */
public class Options {
    private static Options instance;
    public final Signal<Event> onChange = new Signal<>();
    private final File file;
    private final JSONObject json;
    private boolean invalid;

    Options(File file) {
        this.file = file;
        JSONObject json = new JSONObject();
        if (file.exists()) {
            try {
                json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.error(e);
            }
        }
        this.json = json;
    }

    /**
     * The options; write tells that the caller is about to change them.
     */
    public static synchronized Options geti(boolean write) {
        File file = new File(ContextProvider.instance.requireContext().getFilesDir(), "options.json");
        // Made again when the app's files folder is another one, as in a new test sandbox.
        if (instance == null || !instance.file.equals(file)) {
            instance = new Options(file);
        }
        return instance;
    }

    public static Options getRead() {
        return geti(false);
    }

    public static Options getWrite() {
        return geti(true);
    }

    public static void putLong(String key, long value) {
        Options options = getWrite();
        try {
            options.json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        options.invalidate();
    }

    public static Uri getUri(String key) {
        String s = JsonUtil.getString(getRead().json, key, null);
        return s == null ? null : Uri.parse(s);
    }

    public JSONObject getJson() {
        return json;
    }

    public synchronized void invalidate() {
        if (invalid) {
            return;
        }
        invalid = true;
        Threads.getMain().post(this::apply);
    }

    private void apply() {
        String text;
        synchronized (this) {
            invalid = false;
            text = json.toString();
        }
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.error(e);
        }
        onChange.dispatch(new Event(Event.changeType()));
    }
}
