/*
 * Lights a pumpkin actor from the landscape context. When it is added, and on each context change
 * that covers everything or light, it fills its colour transform for its distance and applies it.
 */
package yo.lib.gl.effects.halloween;

import app.weather.App;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * A Halloween pumpkin (symbol "PumpkinSymbol" of the shared landscape content), lit for its
 * distance on adding and on light changes.
 */
public class Pumpkin extends LandscapeActor {
    private final EventListener<DataEvent> onContextChange = e -> {
        LandscapeContextDelta delta = (LandscapeContextDelta) e.data;
        // The disposed check stops a change that arrives after disposal from relighting the actor.
        if (!isDisposed() && (delta.all || delta.light)) {
            updateLight();
        }
    };

    public Pumpkin(LandscapeView view) {
        super(view, App.getCurrent().getTexturesRepo().landscapeShareTask.spriteTree.getSymbol("PumpkinSymbol"));
        name = "pumpkin";
        view.getContext().onChange.add(onContextChange);
    }

    @Override
    protected void doAdded() {
        super.doAdded();
        updateLight();
    }

    private void updateLight() {
        float[] ct = requestColorTransform();
        // Fills ct in place for this actor's distance; applyColorTransform then uses it.
        getContext().findColorTransform(ct, distance);
        applyColorTransform();
    }

    @Override
    protected void doDispose() {
        // Removes the listener so that later context changes no longer reach this actor.
        getContext().onChange.remove(onContextChange);
        super.doDispose();
    }
}
