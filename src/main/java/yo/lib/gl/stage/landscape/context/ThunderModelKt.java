package yo.lib.gl.stage.landscape.context;

public final class ThunderModelKt {
    /**
     * These are the same 1 to 5 distance bounds that startThunder passes to MathUtils.map as
     * literals.
     */
    private static final float MIN_DISTANCE = 1.0f;

    private static final float MAX_DISTANCE = 5.0f;
}
