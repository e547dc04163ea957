package yo.lib.gl.stage.landscape.context.light;

public final class SunlightColorInterpolatorKt {

	/**
	 * Shared by the sunlight and moonlight tables. As a compile-time constant it is inlined into
	 * classes that use it.
	 */
	public static final int NIGHT_LIGHT_COLOR = 1913165;
}
