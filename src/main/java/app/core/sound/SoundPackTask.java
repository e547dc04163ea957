package app.core.sound;

import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.core.resource.appdata.AppdataVersion;
import rs.lib.mp.RsError;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.task.LoadTask;
import yo.host.server.LocalServer;

/**
 * Loads a pack of sound files into one android SoundPool and finishes when every file is ready;
 * getMap() gives each file's sound id. The app-data server stands in as the server folder
 * (LocalServer): the files are read from "&lt;dir&gt;/&lt;pack&gt;/" there, else from the copy
 * of the pack shipped in the sound assets.
 */
public class SoundPackTask extends LoadTask {
    private final SoundManager soundManager;
    private final String[] files;
    private final String pack;
    private final int priority;
    private final String dir;
    private SoundPool pool;
    private final Map<String, Integer> map = new HashMap<>();
    private int waiting;

    public SoundPackTask(SoundManager soundManager, AppdataVersion version, String[] files, String pack, int priority, String url, String dir) {
        this.soundManager = soundManager;
        this.files = files;
        this.pack = pack;
        this.priority = priority;
        this.dir = dir;
        setName("SoundPackTask " + url + "/" + pack + " " + version);
    }

    public SoundPool getPool() {
        return pool;
    }

    public Map<String, Integer> getMap() {
        return map;
    }

    @Override
    protected void doStart() {
        pool = new SoundPool.Builder().setMaxStreams(files.length).build();
        waiting = files.length;
        pool.setOnLoadCompleteListener((p, soundId, status) -> {
            if (status != 0) {
                pool.release();
                errorFinish(new RsError("loadError", "Sound pack " + pack + " not loaded"));
            } else if (--waiting == 0) {
                done();
            }
        });
        for (String name : files) {
            String path = dir + "/" + pack + "/" + name;
            File file = new File(LocalServer.getDir(), path);
            map.put(name, pool.load(file.isFile() ? file.getPath() : soundManager.getSoundPath(path), priority));
        }
    }
}
