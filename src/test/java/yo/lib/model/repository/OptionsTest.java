/*
 * Checks that wallpaper settings written through their setters raise a single change event and
 * read back from a new Options over the same options file.
 */
package yo.lib.model.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kit.core.json.JsonUtil;
import rs.lib.mp.ContextProvider;
import yo.wallpaper.model.settings.InspectorSettings;
import yo.wallpaper.model.settings.WallpaperSettings;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    @Test
    public void settingsSurviveARestart() {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        int[] changes = new int[1];
        Options.getRead().onChange.add(e -> { changes[0]++; return kotlin.Unit.INSTANCE; });
        WallpaperSettings.setVolume(0.3f);
        WallpaperSettings.setDynamic(false);
        InspectorSettings.setInspectorVisible(true);
        // Three setters followed by one main-looper idle raise exactly one change event, so the
        // writes are gathered and reported together.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);

        // A fresh Options over options.json in the files directory plays the restart; each value
        // sits under its own JSON path: wallpaper/sound volume, wallpaper dynamic and
        // wallpaper/inspector visible.
        Options restarted = new Options(new File(RuntimeEnvironment.getApplication().getFilesDir(), "options.json"));
        assertEquals(0.3f, JsonUtil.getFloat(JsonUtil.findJson(restarted.getJson(), "wallpaper/sound"), "volume", 0), 0);
        assertEquals(false, JsonUtil.getBoolean(JsonUtil.findJson(restarted.getJson(), "wallpaper"), "dynamic", true));
        assertEquals(true, JsonUtil.getBoolean(JsonUtil.findJson(restarted.getJson(), "wallpaper/inspector"), "visible", false));
    }
}
