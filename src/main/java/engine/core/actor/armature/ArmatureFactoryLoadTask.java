package engine.core.actor.armature;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import rs.lib.mp.ContextProvider;
import rs.lib.mp.RsError;
import rs.lib.mp.task.LoadTask;

/**
 * Reads armature factories into a collection. A factory is a JSON file
 * {"armatures": {"Profile": "DogProfileSymbol", ...}} (armature name to sprite-tree symbol):
 * "<folder>/skeleton.json" for a folder (a bare name lies under the base path, a name with a
 * slash is a full path), "<base>/<name>.json" for a skeleton. The factory is named by the last
 * part of its name. Paths are asset paths, or files when absolute.
 */
public class ArmatureFactoryLoadTask extends LoadTask {
    private final String basePath;
    private final ArmatureFactoryCollection collection = new ArmatureFactoryCollection();
    private final ArrayList<Entry> files = new ArrayList<>();

    public ArmatureFactoryLoadTask(String basePath) {
        this.basePath = basePath;
        setName("ArmatureFactoryLoadTask " + basePath);
    }

    public ArmatureFactoryCollection getCollection() {
        return collection;
    }

    public void addFolders(String[] folders, float metersPerPixel) {
        for (String folder : folders) {
            String path = folder.contains("/") ? folder : basePath + "/" + folder;
            files.add(new Entry(path + "/skeleton.json", folder, metersPerPixel));
        }
    }

    public void addSkeletons(String[] names, float metersPerPixel) {
        for (String name : names) {
            files.add(new Entry(basePath + "/" + name + ".json", name, metersPerPixel));
        }
    }

    @Override
    protected void doStart() {
        for (Entry f : files) {
            try {
                JSONObject json = new JSONObject(read(f.path));
                collection.add(new ArmatureFactory(collection, f.name.substring(f.name.lastIndexOf('/') + 1), f.metersPerPixel, json.getJSONObject("armatures")));
            } catch (Exception e) {
                errorFinish(new RsError("loadError", e + ", path=" + f.path));
                return;
            }
        }
        done();
    }

    private static String read(String path) throws Exception {
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : ContextProvider.instance.requireContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static final class Entry {
        final String path;
        final String name;
        final float metersPerPixel;

        Entry(String path, String name, float metersPerPixel) {
            this.path = path;
            this.name = name;
            this.metersPerPixel = metersPerPixel;
        }
    }
}
