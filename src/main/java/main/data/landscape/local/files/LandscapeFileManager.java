package main.data.landscape.local.files;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rs.lib.mp.ContextProvider;
import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * Where the files of photo landscapes are: a remote landscape's downloads in landscape/remote/&lt;short
 * id&gt; of the app's files; a local one in its folder (its info's local path); a content URI
 * landscape's file &lt;name&gt; at &lt;its URI&gt;/&lt;name&gt;.
 */
public final class LandscapeFileManager {
    private LandscapeFileManager() {
    }

    public static String getDirPath(String shortId) {
        return new File(ContextProvider.instance.requireContext().getFilesDir(), "landscape/remote/" + shortId).getPath();
    }

    public static InputStream open(LandscapeInfo info, String fileName) throws IOException {
        if (!info.isContentUri()) {
            return new FileInputStream(new File(info.getLocalPath(), fileName));
        }
        Uri uri = Uri.withAppendedPath(Uri.parse(info.getId()), fileName);
        InputStream in = ContextProvider.instance.requireContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
