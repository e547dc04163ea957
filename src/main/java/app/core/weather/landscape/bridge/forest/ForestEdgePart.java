/*
 * Makes each child of the content bend with the landscape's wind. On attach it wraps every child
 * in a WindStick, subscribes to the wind model and sets the sticks' force and the lighting. On
 * detach it unsubscribes and disposes the sticks. The wind model comes from the owning landscape,
 * which must be a BridgeLandscape or the cast fails. Play state passes down to each stick, and the
 * lighting is redone on full, light or day context changes.
 */
package app.core.weather.landscape.bridge.forest;

import java.util.ArrayList;

import app.bridge.BridgeLandscape;
import core.lib.display.wind.WindStick;
import lib.core.physics.wind.WindUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The trees at the forest edge ("forestEdge_mc", one child a tree): each bends with the
 * landscape's gusty wind (a WindStick) while playing, lit for their distance (as snow in winter).
 */
public class ForestEdgePart extends LandscapePart {
    private static final float DISTANCE = 400;
    private final ArrayList<WindStick> sticks = new ArrayList<>();
    /**
     * Kept as a field so that detach removes the same listener instance that attach added.
     */
    private final EventListener<Object> onWindChange = e -> updateForce();

    public ForestEdgePart() {
        super("forestEdge_mc");
    }

    @Override
    protected void doAttach() {
        // Without content there are no trees to wrap, so nothing is subscribed. Detach makes the
        // same check, so it never removes a listener that was never added.
        if (dob == null) return;
        for (DisplayObject tree : getContentContainer().getChildren()) {
            WindStick stick = new WindStick(tree);
            stick.setName(tree.name);
            stick.setLength(30);
            stick.limit = 6;
            stick.setPlay(isPlay());
            sticks.add(stick);
        }
        getWindModel().onChange.add(onWindChange);
        updateForce();
        updateLight();
    }

    @Override
    protected void doDetach() {
        if (dob == null) return;
        getWindModel().onChange.remove(onWindChange);
        for (WindStick stick : sticks) {
            stick.dispose();
        }
        sticks.clear();
    }

    @Override
    protected void doPlay(boolean isPlay) {
        for (WindStick stick : sticks) {
            stick.setPlay(isPlay);
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (dob != null && (delta.all || delta.light || delta.day)) updateLight();
    }

    private void updateForce() {
        // The current wind speed and the factor 1.5 give a single force, and every stick gets that
        // same value.
        float force = WindUtils.computeForce(getWindModel().getSpeed(), 1.5f);
        for (WindStick stick : sticks) {
            stick.setForce(force);
        }
    }

    private void updateLight() {
        String material = "winter".equals(context.getDay().getSeasonId()) ? "snow" : "ground";
        setDistanceColorTransform(dob, DISTANCE, material);
    }

    private DynamicWindModel getWindModel() {
        return ((BridgeLandscape) landscape).getWindModel();
    }
}
