package yo.lib.gl.stage.landscape.context;

/**
 * With 0.5 as the barely visible alpha, A is ln 2, about 0.693.
 */
public final class AirModelKt {

    private static final float ALPHA_BARELY_VISIBLE = 0.5f;

    // exp(-A) == ALPHA_BARELY_VISIBLE
    static final float A = (float) -Math.log(ALPHA_BARELY_VISIBLE);

}
