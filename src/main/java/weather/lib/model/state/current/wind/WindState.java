package weather.lib.model.state.current.wind;

import moment.model.MomentModelState.FloatValue;

/**
 * Wind: speed in m/s, direction in degrees (where it blows from). fallbackSpeed is the forecast's
 * speed for when the speed is not known.
 */
public class WindState {
    public final FloatValue speed = new FloatValue();
    public final FloatValue fallbackSpeed = new FloatValue();
    public final FloatValue direction = new FloatValue();
}
