/*
 * Loads the town's shared actor assets as one task group: a sprite tree of actors and an armature
 * factory collection for people, cats and dogs. doInit queues both child loads, and on successful
 * completion doFinish hands the sprite tree to the armature collection. The getters are therefore
 * meaningful only after doInit, and the sprite tree only after a successful load.
 */
package yo.lib.gl.town.street;

import engine.core.actor.armature.ArmatureFactoryCollection;
import engine.core.actor.armature.ArmatureFactoryLoadTask;

import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.LoadTaskEvent;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

public final class ClassicTownActorsPreloadTask extends LoadTaskGroup {
    private final LandscapeContext context;
    private SpriteTreeLoadTask spriteTreeLoadTask;
    private ArmatureFactoryLoadTask armatureFactoryCollectionLoadTask;

    public ClassicTownActorsPreloadTask(LandscapeContext context) {
        this.context = context;
    }

    /**
     * After a failed load nothing is wired; a successful load that still left the sprite tree null
     * throws instead of passing null to the collection.
     */
    @Override
    protected void doFinish(LoadTaskEvent e) {
        super.doFinish(e);
        if (!isSuccess()) {
            return;
        }
        SpriteTree spriteTree = this.spriteTreeLoadTask.spriteTree;
        if (spriteTree == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            this.getArmatureFactoryCollection().setSpriteTree(spriteTree);
        }
    }

    @Override
    protected void doInit() {
        SpriteTreeLoadTask actorsLoadTask = new SpriteTreeLoadTask(context.renderer, "landscape/share/town/actors", 2);
        this.add(actorsLoadTask);
        this.spriteTreeLoadTask = actorsLoadTask;
        String manPath = "landscape/share/town/man";
        ArmatureFactoryLoadTask loader = new ArmatureFactoryLoadTask(manPath);
        // People and dogs share this meters-per-pixel value; cats use 0.53333336 instead.
        float metersPerPixel = 0.37333333f;
        String[] manFolders = new String[]{"gentleman", "woman", "boy", "girl"};
        loader.addFolders(manFolders, metersPerPixel);
        String animalsPath = "landscape/share/town/animals";
        // Cat and dog folders are given as full paths under the animals path, unlike the bare
        // people folder names.
        String[] catFolders = new String[]{animalsPath + "/cat"};
        float catMetersPerPixel = 0.53333336f;
        loader.addFolders(catFolders, catMetersPerPixel);
        String[] dogFolders = new String[]{animalsPath + "/dog"};
        loader.addFolders(dogFolders, metersPerPixel);
        this.add(loader);
        // Once the loader finishes it is removed from the group, but the field still holds it, so
        // getArmatureFactoryCollection keeps working.
        loader.onFinishCallback = new Task.Callback() {
            @Override
            public void onFinish(TaskEvent event) {
                removeChild(armatureFactoryCollectionLoadTask);
            }
        };
        this.armatureFactoryCollectionLoadTask = loader;
    }

    /**
     * The loader field is set only in doInit, so calling this earlier dereferences null.
     */
    public final ArmatureFactoryCollection getArmatureFactoryCollection() {
        return this.armatureFactoryCollectionLoadTask.getCollection();
    }

    public final SpriteTree getSpriteTree() {
        SpriteTree spriteTree = this.spriteTreeLoadTask.spriteTree;
        if (spriteTree == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            return spriteTree;
        }
    }
}
