/*
 * Groups two child loads that read from the landscape's texture directory. One loads the
 * "train_collection" sprite tree and the other the "train_collection_skeleton" armature factory.
 * When the group finishes successfully, the loaded sprite tree is handed to the armature factory
 * collection. The getters depend on the child-task fields, which are set only in doInit.
 */
package app.landscape.town;

import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.LoadTaskCallbacks;
import rs.lib.mp.task.LoadTaskEvent;
import rs.lib.mp.task.LoadTaskGroup;

import engine.core.actor.armature.ArmatureFactoryCollection;
import engine.core.actor.armature.ArmatureFactoryLoadTask;

import yo.lib.gl.stage.landscape.Landscape;

public final class TrainLoadTask extends LoadTaskGroup {
    public TrainLoadTask(Landscape landscape) {
        this.landscape = landscape;
    }

    public final ArmatureFactoryCollection getArmatureFactoryCollection() {
        ArmatureFactoryLoadTask armatureFactoryLoadTask = this.armatureFactoryCollectionLoadTask;
        return armatureFactoryLoadTask.getCollection();
    }

    public final SpriteTree getSpriteTree() {
        SpriteTreeLoadTask spriteTreeTask = this.spriteTreeLoadTask;
        return spriteTreeTask.spriteTree;
    }

    @Override
    protected void doFinish(LoadTaskEvent e) {
        super.doFinish(e);
        if (isSuccess()) {
            SpriteTreeLoadTask spriteTreeTask = this.spriteTreeLoadTask;
            SpriteTree spriteTree = spriteTreeTask.spriteTree;
            // Even on success, finishing fails if the sprite tree was not produced.
            if (spriteTree == null) {
                throw new IllegalStateException("Required value was null.");
            }
            getArmatureFactoryCollection().setSpriteTree(spriteTree);
        }
    }

    @Override
    protected void doInit() {
        String texturesPath = this.landscape.getAssetsTextureDir() + "/train_collection";
        SpriteTreeLoadTask spriteTreeLoad = new SpriteTreeLoadTask(this.landscape.getRenderer(), texturesPath, 4);
        add(spriteTreeLoad);
        this.spriteTreeLoadTask = spriteTreeLoad;
        String assetsTextureDir = this.landscape.getAssetsTextureDir();
        if (assetsTextureDir == null) {
            throw new IllegalStateException("Required value was null.");
        }
        ArmatureFactoryLoadTask armatureFactoryLoad = new ArmatureFactoryLoadTask(assetsTextureDir);
        armatureFactoryLoad.addSkeletons(new String[]{"train_collection_skeleton"}, 1 * 1.0666667f);
        add(armatureFactoryLoad);
        // When the armature load finishes, it removes itself from this group. The field keeps its
        // reference, so getArmatureFactoryCollection and doFinish still reach it afterwards.
        armatureFactoryLoad.onFinishCallback = new LoadTaskCallbacks.FinishCallback() {
            @Override
            public void onFinish(LoadTaskEvent event) {
                TrainLoadTask trainLoadTask = TrainLoadTask.this;
                trainLoadTask.removeChild(TrainLoadTask.getArmatureLoadTask(trainLoadTask));
            }
        };
        this.armatureFactoryCollectionLoadTask = armatureFactoryLoad;
    }

    /**
     * This static accessor lets the anonymous finish callback reach the private field.
     */
    public static final ArmatureFactoryLoadTask getArmatureLoadTask(TrainLoadTask trainLoadTask) {
        return trainLoadTask.armatureFactoryCollectionLoadTask;
    }

    private ArmatureFactoryLoadTask armatureFactoryCollectionLoadTask;

    private final Landscape landscape;

    private SpriteTreeLoadTask spriteTreeLoadTask;

}
