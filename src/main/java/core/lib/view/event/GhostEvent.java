/*
 * An ActorEvent subclass that adds nothing; it passes its type and actor straight through.
 */
package core.lib.view.event;

import core.gl.scene.actor.Actor;
import engine.core.actor.event.ActorEvent;

/**
 * A ghost's event (its finish).
 */
public class GhostEvent extends ActorEvent {
    public GhostEvent(String type, Actor actor) {
        super(type, actor);
    }
}
