package yo.lib.gl.stage;

import rs.lib.mp.android.pixi.PixiRenderer;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.display.PlayableObject;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Shows one landscape at a time, with the landscape context (light, air, thunder, ticker) of the
 * moment model that all its landscapes share. The landscape fills the stage's size and plays
 * while the stage plays; the context plays with it. A landscape set in place of another is
 * attached (when initialised) and the other detached and disposed; onLandscapeSwitch is told
 * afterwards on the stage's thread. Before any landscape is set, and after a failed load, the
 * stage shows the empty landscape: no content, never attached.
 */
public class YoStage extends PlayableObject {
    public final Signal<Event> onLandscapeSwitch = new Signal<>();
    private final LandscapeContext context;
    private final Landscape emptyLandscape = new Landscape();
    private Landscape landscape;

    public YoStage(PixiRenderer renderer, MomentModel momentModel, SoundManager soundManager) {
        context = new LandscapeContext(renderer, momentModel, soundManager);
        emptyLandscape.info = new LandscapeInfo("#empty");
        landscape = emptyLandscape;
        addChild(emptyLandscape);
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public Landscape getEmptyLandscape() {
        return emptyLandscape;
    }

    public void setLandscape(Landscape value) {
        if (landscape == value) {
            return;
        }
        Landscape old = landscape;
        if (old != null) {
            if (old.isInitialised()) {
                old.detach();
            }
            removeChild(old);
            if (old != emptyLandscape) {
                old.dispose();
            }
        }
        landscape = value;
        addChild(value);
        if (value.isInitialised()) {
            value.setViewport((int) getWidth(), (int) getHeight());
            value.attach(null);
            value.setPlay(isContentPlay());
        }
        getThreadController().post(() -> {
            onLandscapeSwitch.dispatch(null);
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    protected void doLayout() {
        if (landscape.isInitialised()) {
            landscape.setViewport((int) getWidth(), (int) getHeight());
        }
    }

    @Override
    protected void doContentPlay(boolean play) {
        context.setPlay(play);
        landscape.setPlay(play);
    }

    @Override
    protected void doBeforeChildrenDispose() {
        if (landscape.isInitialised()) {
            landscape.detach();
        }
    }

    @Override
    protected void doDispose() {
        emptyLandscape.dispose();
        context.dispose();
        super.doDispose();
    }
}
