package app.main.model.core.moment.weather;

import moment.model.MomentModelState.StringValue;

/**
 * A weather value going over from current to next; phase 0..1 tells how far.
 */
public class WeatherTransition {
    public final StringValue current;
    public final StringValue next;
    private float phase;

    public WeatherTransition(StringValue current, StringValue next) {
        this.current = current;
        this.next = next;
    }

    public float getPhase() {
        return phase;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }
}
