/*
 * Reads the text at a URL through FileServer on a pool thread and parses it as a JSON object. It
 * then posts the object, or the error text, back to the task's home thread, where the task
 * finishes.
 */
package rs.lib.mp.json;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.thread.ThreadController;
import yo.host.server.FileServer;

/**
 * Loads the JSON object at a server address on the worker thread.
 */
public class JsonLoadTask extends LoadTask {
    public final String url;
    private JsonObject json;

    public JsonLoadTask(String url) {
        this.url = url;
        setName("JsonLoadTask " + url);
    }

    public JsonObject getJson() {
        return json;
    }

    @Override
    protected void doStart() {
        ThreadController home = getThreadController();
        ThreadPool.getExecutor().post(() -> {
            JsonObject result = null;
            String error = null;
            // Any failure becomes the error text, including a top-level value that is not an
            // object, since the cast then throws.
            try (InputStream in = FileServer.open(url)) {
                result = (JsonObject) Json.Default.parseToJsonElement(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            // Final copies for the posted lambda.
            JsonObject loaded = result;
            String failure = error;
            home.post(() -> {
                // A task cancelled while the read ran is already finished, so its result is
                // dropped.
                if (isFinished()) {
                    return;
                }
                if (failure != null) {
                    errorFinish(new RsError("loadError", failure));
                    return;
                }
                json = loaded;
                done();
            });
        });
    }
}
