package valdero.viewmodel;

import java.io.File;

import rs.lib.mp.RsError;
import rs.lib.mp.locale.Translations;
import rs.lib.mp.task.LoadTask;
import yo.host.Host;
import yo.host.ui.landscape.LandscapeStorage;
import yo.lib.model.repository.Options;

/**
 * Finds a free name for a new landscape of the user: "Landscape N", N counting on from the
 * option "savedAuthorLandscapeCounter" (the last one saved) past the names that a folder in the
 * landscape storage already has. The name found becomes the task's name; getCounter() gives N.
 */
public class FindLandscapeNameTask extends LoadTask {
    public static final String COUNTER_OPTION = "savedAuthorLandscapeCounter";
    private long counter;

    public long getCounter() {
        return counter;
    }

    @Override
    protected void doStart() {
        File my = Host.geti().getModel().getLandscapeStorage().findFolder(LandscapeStorage.Folder.MY);
        if (my == null) {
            errorFinish(new RsError("storage", "no landscape folder"));
            return;
        }
        counter = Options.getRead().getJson().optLong(COUNTER_OPTION, 0);
        String name;
        do {
            counter++;
            name = Translations.get("Landscape") + " " + counter;
        } while (new File(my, name).exists());
        setName(name);
        done();
    }
}
