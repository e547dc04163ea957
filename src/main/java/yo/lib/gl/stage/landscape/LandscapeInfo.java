package yo.lib.gl.stage.landscape;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The record of one landscape: its id, where its content lies (an asset folder for a built-in
 * landscape, a folder on disk for a photo landscape), its class and manifest, and the download
 * state of a remote one. Changes are told by {@link #apply()} on onChange.
 */
public class LandscapeInfo {
    public final Signal<Event> onChange = new Signal<>();
    private final String id;
    private String localPath;
    private Class<Landscape> landscapeClass;
    private LandscapeManifest manifest = new LandscapeManifest();
    private boolean redownloadPending;
    private long serverVersionCheckTimestamp;
    private long filesExpirationGmt;
    private boolean changed;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    /**
     * A remote (server) landscape: its id is a web address.
     */
    public static boolean isRemote(String id) {
        return id != null && (id.startsWith("http://") || id.startsWith("https://"));
    }

    /**
     * One spelling for one landscape: a file path is its file URI.
     */
    public static String normalizeId(String id) {
        return id != null && id.startsWith("/") ? "file://" + id : id;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        changed = true;
    }

    public boolean isContentUri() {
        return id.startsWith("content:");
    }

    public Class<Landscape> getLandscapeClass() {
        return landscapeClass;
    }

    @SuppressWarnings("unchecked")
    void setLandscapeClass(Class<? extends Landscape> landscapeClass) {
        this.landscapeClass = (Class<Landscape>) landscapeClass;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
        changed = true;
    }

    public boolean isRedownloadPending() {
        return redownloadPending;
    }

    public void setRedownloadPending(boolean value) {
        redownloadPending = value;
        changed = true;
    }

    public long getServerVersionCheckTimestamp() {
        return serverVersionCheckTimestamp;
    }

    public void setServerVersionCheckTimestamp(long value) {
        serverVersionCheckTimestamp = value;
        changed = true;
    }

    public long getFilesExpirationGmt() {
        return filesExpirationGmt;
    }

    public void setFilesExpirationGmt(long value) {
        filesExpirationGmt = value;
        changed = true;
    }

    /**
     * Has the next apply() tell a change, as after an edit of the manifest.
     */
    public void invalidateAll() {
        changed = true;
    }

    public void apply() {
        if (!changed) {
            return;
        }
        changed = false;
        onChange.dispatch(new Event(Event.changeType()));
    }

    @Override
    public String toString() {
        return "LandscapeInfo " + id;
    }
}
