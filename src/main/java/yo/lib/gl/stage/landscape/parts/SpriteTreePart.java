/*
 * Loads a sprite tree file once and keeps subclass-built content in the content container for as
 * long as the subclass says it is needed. updateContent acts only when the need differs from the
 * last value it acted on. A true need either starts the preload, with content added on finish if
 * the part is still attached and content still needed, or adds content at once from the loaded
 * tree. A false need removes the content after the subclass hook runs. Detaching removes the
 * content, and disposal cancels and frees the load task.
 */
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.task.LoadTaskEvent;

import yo.lib.gl.stage.landscape.LandscapePart;

public abstract class SpriteTreePart extends LandscapePart {
	private SpriteTreeLoadTask myPreloadTask;
	protected DisplayObjectContainer myContent;
	private String myFilePath;
	public float scale = 1;
	/**
	 * Holds the last need value acted on. It stays true during loading, so repeated updates do not
	 * request again.
	 */
	private boolean myContentRequested = false;

	public SpriteTreePart(String filePath, String name, String contentName) {
		super(name, contentName);
		myFilePath = filePath;
	}

	private void addContent() {
		// Adding twice, adding when content is not needed, or getting null content is treated as a
		// programming error.
		if (myContent != null) {
			throw new RuntimeException("myContent is already added, this=" + this+", myLandscape=" + landscape);
		}
		SpriteTree spriteTree = myPreloadTask.spriteTree;
		if(!doNeedContent()){
			throw new RuntimeException("content is not needed, this=" + this+", myLandscape=" + landscape);
		}
		myContent = doCreateContent(spriteTree);
		if (myContent == null) {
			throw new RuntimeException("myContent is null, this=" + this+", myLandscape=" + landscape);
		}
		getContentContainer().addChild(myContent);
		doAfterAddContent();


	}

    protected void doAfterAddContent() {

    }

    private void preload() {
        if(myPreloadTask != null){
            return;
        }
	    // The task is created at most once, so a failed load is never retried.
	    myPreloadTask = new SpriteTreeLoadTask(getRenderer(), myFilePath, 4);
        myPreloadTask.onFinishCallback = onPreloadFinish;
        myPreloadTask.start();
    }

    private LoadTask.OnFinishListener onPreloadFinish = new LoadTask.OnFinishListener () {
            @Override
            public void onFinish(LoadTaskEvent e) {
                // Cancellation, attachment and need may have changed while loading, so all three
                // are checked again. A failed load adds no content.
                if(myPreloadTask.isCancelled()){
                    return;
                }
                if(myPreloadTask.getError() != null){
                    return;
                }
                if(!isAttached){
                    return;
                }

                if(!doNeedContent()){
                    return;
                }
                addContent();
            }
		};

	protected abstract DisplayObjectContainer doCreateContent(SpriteTree spriteTree);

	private void removeContent() {
		if(myContent == null){
			return;
		}

		doBeforeRemoveContent();
		
		// The content is detached from whatever parent holds it and then forgotten, so it can be
		// created again.
		myContent.parent.removeChild(myContent);
		myContent = null;
	}

    protected void doBeforeRemoveContent() {

    }

    protected abstract boolean doNeedContent();

	private void requestContent() {
		if (myPreloadTask == null) {
			preload();
			return;
		}
		// While the load is running, the finish listener will add the content.
		if (myPreloadTask.isRunning()) {
			return;
		}
		if (myPreloadTask.getError() != null) {
			return;
		}
        addContent();
	}

	@Override
	protected void doAttach() {
		updateContent();
	}

	@Override
	protected void doDetach() {
		if (myContentRequested) {
			// Resetting the flag makes the next attach request content again.
			myContentRequested = false;
            removeContent();
		}
	}

	@Override
	protected void doDispose() {
		if (myPreloadTask == null) {
			return;
		}
		if (myPreloadTask.isRunning()) {
			myPreloadTask.cancel();
		}
		myPreloadTask.dispose();
		myPreloadTask = null;
	}

	protected SpriteTree getSpriteTree () {
		// Returns null once the task has been disposed, and fails if called before preload has
		// started.
		return myPreloadTask.spriteTree;
	}

	protected void updateContent() {
		boolean needContent = doNeedContent();
		if (myContentRequested == needContent) {
			return;
		}

		myContentRequested = needContent;
			
		if (!needContent) {
			removeContent();
			return;
		}

        requestContent();

	}

}
