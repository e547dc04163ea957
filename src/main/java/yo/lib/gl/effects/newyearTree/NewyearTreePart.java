/*
 * Shows a New Year tree built from the "NewyearTreeSymbol" atlas symbol, but only while the New
 * Year monitor says garlands should be shown. It checks again on day changes and on the monitor's
 * garland-visibility events, wrapping the content in a NewyearTree. The play state is passed on to
 * that tree.
 */
package yo.lib.gl.effects.newyearTree;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.landscape.parts.SpriteTreePart;

public class NewyearTreePart extends SpriteTreePart {

	public NewyearTreePart(float gridDistance, String id, String contourPrefixOrNull) {
		super("landscape/share/newyearTree", id, contourPrefixOrNull);
		setDistance(gridDistance);
	}

	@Override
	protected void doAttach() {
		super.doAttach();
		// The garland-visibility subscription lives only between attach and detach; doDetach
		// removes it before the superclass detaches.
		context.newYearMonitor.onGarlandsVisibleChange.add(onGarlandsVisibleChange);
	}

	@Override
	protected void doBeforeRemoveContent() {
		// The tree is disposed before its container is removed, which releases its context and
		// stage listeners.
		myTree.dispose();
		myTree = null;
	}

	@Override
	protected DisplayObjectContainer doCreateContent(SpriteTree landscapeAtlas) {

		DisplayObjectContainer content = (DisplayObjectContainer) landscapeAtlas.getSymbol("NewyearTreeSymbol");
		// If the symbol is missing, no content is created and myTree stays null.
		if (content == null) return null;
		myTree = new NewyearTree(getView(), content);
		content.setScaleX(scale);
		content.setScaleY(scale);
		myTree.distance = getDistance();
		// The current play state is applied at creation, because doPlay may have run while there
		// was no tree.
		myTree.setPlay(isPlay());
		return content;
	}

	@Override
	protected void doDetach() {
		context.newYearMonitor.onGarlandsVisibleChange.remove(onGarlandsVisibleChange);
		super.doDetach();
	}

	@Override
	protected void doAfterAddContent() {
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta delta) {
		if (!delta.all && !delta.day) return;
		updateContent();
	}

	@Override
	protected boolean doNeedContent() {
		LandscapeContext context = getContext();
		return context.newYearMonitor.toShowGarlands();
	}

	@Override
	protected void doPlay(boolean value) {
		// Play may change while no content exists; the new tree then picks the state up in
		// doCreateContent.
		if (myTree == null) return;
		myTree.setPlay(value);
	}

	private EventListener onGarlandsVisibleChange = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			updateContent();
		}
	};
	private NewyearTree myTree;
}
