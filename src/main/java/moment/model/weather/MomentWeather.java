package moment.model.weather;

import moment.model.MomentModelState.StringValue;

/**
 * The cloud cover at a moment, the next cover, and the transition phase: how much of the sky
 * the overcast sheet covers (0..1).
 */
public class MomentWeather {
    public final StringValue cover;
    public final StringValue nextCover;
    private float transitionPhase;

    public MomentWeather(StringValue cover, StringValue nextCover) {
        this.cover = cover;
        this.nextCover = nextCover;
    }

    public float getTransitionPhase() {
        return transitionPhase;
    }

    public void setTransitionPhase(float value) {
        transitionPhase = value;
    }
}
