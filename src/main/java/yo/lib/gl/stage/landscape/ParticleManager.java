/*
 * Tracks particle display objects in the landscape, keeps at most maxParticleCount of them at full
 * visibility, and fades out the oldest ones past that cap. add records each particle and registers
 * its parent container once, lighting that container from the landscape context at its depth;
 * light changes in the context relight every registered container. Particles past the cap move to
 * a dissolving list, which a ticker30 listener fades each tick. A particle is removed when it
 * reaches zero alpha, and so is its container if that empties. The listener unsubscribes itself
 * when nothing is left dissolving. dispose nulls all lists, so it must be the last call.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import kit.core.CloudTiming;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class ParticleManager {
    public static final String PARTICLE_CONTAINER_NAME = "particleContainer";
    /**
     * Relights only for a full change or a light change; other context deltas leave the containers
     * as they are.
     */
    private final EventListener onLandscapeContextChange = (event) -> {
        LandscapeContextDelta delta =
                (LandscapeContextDelta) ((DataEvent) event).data;
        if (delta.all || delta.light) {
            updateLight();
        }
    };
    /**
     * Alpha lost per millisecond of ticker time: at 0.001 a fully opaque particle fades out in
     * about 1000 ms.
     */
    public float alphaSpeed = 0.001f;
    public int maxParticleCount = 50;
    /**
     * Scratch buffer reused for every container; each updateContainerLight overwrites it before
     * applying it.
     */
    private float[] colorTransform;
    private EventListener tick = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // The fade is scaled by the ticker's elapsed milliseconds, so its rate follows time
            // rather than the number of ticks.
            float frameDelta = myLandscapeView.getContext().ticker30.deltaMs;
            int n = myDissolvingParticles.size();
            for (int i = 0; i < n; i++) {
                DisplayObject p = myDissolvingParticles.get(i);
                float newAlpha = p.getAlpha() - alphaSpeed * frameDelta;
                if (newAlpha <= 0) {
                    // Removing at index i shifts later particles left, so i and n are decremented
                    // and the next particle is visited at the same index.
                    myDissolvingParticles.remove(i);
                    newAlpha = 0;
                    i--;
                    n--;
                    //remover particle`s container if empty
                    DisplayObjectContainer pc = p.parent;
                    if (pc != null) {
                        pc.removeChild(p);
                        // Only an emptied container named PARTICLE_CONTAINER_NAME is detached from
                        // its own parent and dropped from myContainers; any other parent is left
                        // in place.
                        if (pc.getChildren().size() == 0 && pc.name == PARTICLE_CONTAINER_NAME) {
                            int index = myContainers.indexOf(pc);
                            if (index == -1) {
                                CloudTiming.log("container not found");
                            }
                            pc.parent.removeChild(pc);
                            if (index != -1) myContainers.remove(index);
                        }
                    }
                }

                p.setAlpha(newAlpha);
            }
            // Leaving the ticker when idle lets add subscribe again on the next overflow;
            // myTicking keeps the listener from being added twice.
            if (myDissolvingParticles.size() == 0) {
                myLandscapeView.getContext().ticker30.onTick.remove(tick);
                myTicking = false;
            }
        }
    };
    private boolean myTicking;
    private ArrayList<DisplayObjectContainer> myContainers;
    private ArrayList<DisplayObject> myParticles;
    private ArrayList<DisplayObject> myDissolvingParticles;
    private LandscapeView myLandscapeView;

    public ParticleManager(LandscapeView landscapeView) {
        colorTransform = ColorTransformUtils.create();
        myTicking = false;
        myContainers = new ArrayList<>();
        myParticles = new ArrayList<>();
        myDissolvingParticles = new ArrayList<>();
        myLandscapeView = landscapeView;
        myLandscapeView.getContext().onChange.add(onLandscapeContextChange);
    }

    private void updateContainerLight(DisplayObject container) {

        // Depth in meters, pseudo-Z divided by pixels per meter, which chooses the context's color
        // transform for that distance.
        float lz = container.getPseudoZ() / myLandscapeView.getPixelsPerMeter();

        myLandscapeView.getContext().findColorTransform(colorTransform, lz);

        container.setColorTransform(colorTransform);
    }

    private void updateLight() {
        int n = myContainers.size();
        for (int i = 0; i < n; i++) {
            updateContainerLight(myContainers.get(i));
        }
    }

    /**
     * The particle should already have a parent, because that parent is registered and lit on
     * first sight. Example: with maxParticleCount 50, the 51st add moves the earliest-added live
     * particle to the dissolving list and starts the ticker if it isn't running.
     */
    public void add(DisplayObject object) {
        myParticles.add(object);
        DisplayObjectContainer c = object.parent;
        int containerIndex = myContainers.indexOf(c);
        if (containerIndex == -1) {
            myContainers.add(c);
            updateContainerLight(c);
        }
        if (myParticles.size() > maxParticleCount) {
            DisplayObject dissolve = myParticles.remove(0);
            myDissolvingParticles.add(dissolve);
            if (!myTicking) {
                myLandscapeView.getContext().ticker30.onTick.add(tick);
                myTicking = true;
            }
        }
    }

    /**
     * Detaches every live and dissolving particle and empties both lists; containers and the tick
     * subscription stay as they are.
     */
    public void clean() {
        int n = myParticles.size();
        for (int i = 0; i < n; i++) {
            DisplayObject p = myParticles.get(i);
            DisplayObjectContainer parent = p.parent;
            if (parent != null) {
                parent.removeChild(p);
                CloudTiming.log("particle, removed, p=" + p.name);
            } else {
                CloudTiming.log("particle, no parent, p=" + p.name);
            }
        }
        myParticles.clear();

        n = myDissolvingParticles.size();
        for (int i = 0; i < n; i++) {
            DisplayObject p = myDissolvingParticles.get(i);
            DisplayObjectContainer parent = p.parent;
            if (parent != null) {
                parent.removeChild(p);
            }
        }
        myDissolvingParticles.clear();
    }


    /**
     * Both unsubscriptions go through myLandscapeView, so they must run before it is nulled; clean
     * runs after that because it does not use the view.
     */
    public void dispose() {
        myLandscapeView.getContext().onChange.remove(onLandscapeContextChange);
        if (myTicking) {
            myLandscapeView.getContext().ticker30.onTick.remove(tick);
            myTicking = false;
        }
        myLandscapeView = null;
        clean();
        myParticles = null;
        myDissolvingParticles = null;
        myContainers = null;
    }

}
