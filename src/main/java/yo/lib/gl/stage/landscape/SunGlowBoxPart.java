/*
 * Landscape part that adds a sun glow box to its content container on attach, sizes it to the
 * view's width and height on each layout, and disposes it on detach. Layout or detach before
 * attach finds no box and throws Kotlin's uninitialized-property exception, so attach must come
 * first.
 */
package yo.lib.gl.stage.landscape;

import kotlin.jvm.internal.Intrinsics;

import yo.lib.gl.stage.sky.space.SunGlowBox;

public final class SunGlowBoxPart extends LandscapePart {
	private SunGlowBox box;

	public SunGlowBoxPart() {
		super();
	}

	@Override
	protected void doAttach() {
		SunGlowBox box = new SunGlowBox(getView());
		getContentContainer().addChild(box);
		this.box = box;
		doLayout();
	}

	@Override
	protected void doDetach() {
		SunGlowBox sunGlowBox = this.box;
		if (sunGlowBox == null) {
			Intrinsics.throwUninitializedPropertyAccessException("box");
		}
		sunGlowBox.dispose();
	}

	@Override
	protected void doLayout() {
		LandscapeView view = getView();
		SunGlowBox sunGlowBox = this.box;
		if (sunGlowBox == null) {
			Intrinsics.throwUninitializedPropertyAccessException("box");
		}
		sunGlowBox.setSize(view.getWidth(), view.getHeight());
	}
}
