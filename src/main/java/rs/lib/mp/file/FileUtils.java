package rs.lib.mp.file;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file or a folder with all its content; true when nothing is left. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
        return !file.exists();
    }
}
