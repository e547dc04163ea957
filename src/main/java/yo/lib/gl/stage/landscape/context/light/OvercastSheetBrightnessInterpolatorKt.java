package yo.lib.gl.stage.landscape.context.light;

public final class OvercastSheetBrightnessInterpolatorKt {

	private static final float SCALE = 0.6f;
}
