package app.valdero.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import androidx.loader.content.Loader;

import rs.lib.mp.ThreadPool;
import yo.valdero.core.PhotoData;

/**
 * Finds the horizon of a photo from its mask, on the worker thread, and sets it as the horizon
 * level of the landscape's default view (in photo-file pixels). In each column the sky ends at
 * the first land pixel from the top (the whole height when there is none); the horizon is the
 * median of these over the columns. The result is that level (an Integer).
 */
public class HorizonLevelLoader extends Loader<Object> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PhotoData source;
    private Integer level;

    public HorizonLevelLoader(Context context) {
        super(context);
    }

    public void setSource(Object source) {
        this.source = (PhotoData) source;
    }

    @Override
    protected void onStartLoading() {
        if (level != null) {
            deliverResult(level);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        PhotoData data = source;
        ThreadPool.getExecutor().post(() -> {
            int found = Math.round(findHorizon(data.mask) * data.scale);
            data.landscapeInfo.getManifest().getDefaultView().setHorizonLevel(found);
            handler.post(() -> {
                level = found;
                deliverResult(found);
            });
        });
    }

    static int findHorizon(Bitmap mask) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] column = new int[h];
        int[] skyEnds = new int[w];
        for (int x = 0; x < w; x++) {
            mask.getPixels(column, 0, 1, x, 0, 1, h);
            int y = 0;
            while (y < h && Color.alpha(column[y]) * Color.red(column[y]) / 255 < 128) {
                y++;
            }
            skyEnds[x] = y;
        }
        Arrays.sort(skyEnds);
        return skyEnds[w / 2];
    }
}
