package base.core.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.thread.ThreadController;
import yo.host.server.FileServer;

/**
 * Downloads the file at an address into a folder, under the last name of the address, on the
 * worker thread. A file that is there already is kept: downloads stay until their folder is
 * removed.
 */
public class FileDownloadTask extends LoadTask {
    private final String uri;
    private final File file;

    public FileDownloadTask(String uri, File dir) {
        this.uri = uri;
        file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
        setName("FileDownloadTask " + uri);
    }

    public File getFile() {
        return file;
    }

    @Override
    protected void doStart() {
        ThreadController home = getThreadController();
        ThreadPool.getExecutor().post(() -> {
            String error = null;
            try {
                download(uri, file);
            } catch (IOException e) {
                error = String.valueOf(e);
            }
            String failure = error;
            home.post(() -> {
                if (isFinished()) {
                    return;
                }
                if (failure != null) {
                    errorFinish(new RsError("downloadError", failure));
                } else {
                    done();
                }
            });
        });
    }

    /**
     * Copies the file at the address into file, unless file is there.
     */
    public static void download(String uri, File file) throws IOException {
        if (file.isFile()) {
            return;
        }
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = FileServer.open(uri)) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (!part.renameTo(file)) {
            throw new IOException("not saved: " + file);
        }
    }
}
