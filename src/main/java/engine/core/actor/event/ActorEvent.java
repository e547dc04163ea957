/*
 * An Event that carries, besides its type, the actor it concerns, fixed at construction.
 */
package engine.core.actor.event;

import core.gl.scene.actor.Actor;
import rs.lib.mp.event.Event;

/**
 * An event about an actor.
 */
public class ActorEvent extends Event {
    public final Actor actor;

    public ActorEvent(String type, Actor actor) {
        super(type);
        this.actor = actor;
    }
}
