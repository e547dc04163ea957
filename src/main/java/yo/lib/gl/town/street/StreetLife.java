package yo.lib.gl.town.street;

import java.util.ArrayList;
import java.util.List;

import core.gl.scene.actor.Actor;
import engine.core.Projector;
import engine.core.actor.armature.ArmatureFactoryCollection;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.task.Task;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapePoint;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.town.car.Car;
import yo.lib.gl.town.car.CarStreet;
import yo.lib.gl.town.creature.Creature;
import yo.lib.gl.town.creature.CreatureContext;

/**
 * The life of a town's streets, as one landscape part: cars on the car streets by the hour
 * (CarsController), dog walkers (DogWalkersController) and, on Halloween, Death at one of the
 * ghost points (GhostsController). A landscape adds it to its land with one line, e.g.
 * {@code land.add(new StreetLife("street", new float[]{y1, z1, y2, z2}, 400, streets, ghostPoints))}.
 * <p>
 * All geometry is in vector units of the container that the part's name finds in its parent's
 * content (the parent's content itself when there is none): the frustum (two ground rows and
 * their distances, see Projector) and focal length of the street's perspective, the streets
 * (CarStreets carry cars) and the ghost points (null: no ghosts). The actors' art (sprite tree
 * "landscape/share/town/actors" and the town armatures) is preloaded with the landscape.
 */
public class StreetLife extends LandscapePart {
    public static boolean SPAWN_CARS = true;
    public final List<Street> streets = new ArrayList<>();
    public final List<Integer> carStreetIndices = new ArrayList<>();
    public final Projector projector = new Projector();
    SpriteTree myActorsSpriteTree;
    private final float[] frustum;
    private final float focalLength;
    private final LandscapePoint[] ghostPoints;
    private final ArrayList<AbstractStreetSpawnController> spawnControllers = new ArrayList<>();
    private ClassicTownActorsPreloadTask preloadTask;
    private ArmatureFactoryCollection armatureFactoryCollection;
    private CreatureContext creatureContext;
    private MenController menController;
    private CarsController carsController;

    public StreetLife(String name, float[] frustum, float focalLength, Street[] streets, LandscapePoint[] ghostPoints) {
        super(name);
        this.frustum = frustum;
        this.focalLength = focalLength;
        this.ghostPoints = ghostPoints;
        for (int i = 0; i < streets.length; i++) {
            this.streets.add(streets[i]);
            if (streets[i] instanceof CarStreet) {
                carStreetIndices.add(i);
            }
        }
    }

    public SpriteTree getActorsSpriteTree() {
        return myActorsSpriteTree;
    }

    public ArmatureFactoryCollection getArmatureFactoryCollection() {
        return armatureFactoryCollection;
    }

    public CreatureContext getCreatureContext() {
        return creatureContext;
    }

    public MenController getMenController() {
        return menController;
    }

    public CarsController getCarsController() {
        return carsController;
    }

    /**
     * Puts the actor on the street, lit for its distance.
     */
    public void addActor(Actor actor) {
        getContentContainer().addChild(actor);
        updateLight(actor);
    }

    @Override
    protected Task doCreatePreloadTask() {
        preloadTask = new ClassicTownActorsPreloadTask(context);
        return preloadTask;
    }

    @Override
    protected void doStart() {
        float vs = getVectorScale();
        projector.setFrustum(frustum[0] * vs, frustum[1] * vs, frustum[2] * vs, frustum[3] * vs);
        projector.setFocalLength(focalLength * vs);
        myActorsSpriteTree = preloadTask.getSpriteTree();
        armatureFactoryCollection = preloadTask.getArmatureFactoryCollection();
    }

    @Override
    protected void doAttach() {
        creatureContext = new CreatureContext();
        creatureContext.streetLife = this;
        creatureContext.landscapeView = getView();
        creatureContext.landscape = landscape;
        creatureContext.weather = context.getWeather();
        menController = new MenController(this);
        if (!carStreetIndices.isEmpty()) {
            carsController = new CarsController(this);
            carsController.setFactory(new CarFactory(this));
        }
        spawnControllers.add(new DogWalkersController(this));
        if (ghostPoints != null) {
            GhostsController ghosts = new GhostsController(this);
            ghosts.vectorPoints = ghostPoints;
            spawnControllers.add(ghosts);
        }
        if (carsController != null) {
            carsController.start();
        }
        for (AbstractStreetSpawnController c : spawnControllers) {
            c.start();
        }
    }

    @Override
    protected void doDetach() {
        for (DisplayObject d : getContentContainer().getChildren().toArray(new DisplayObject[0])) {
            if (d instanceof Car || d instanceof Creature) {
                d.dispose();
            }
        }
        for (AbstractStreetSpawnController c : spawnControllers) {
            c.dispose();
        }
        spawnControllers.clear();
        if (carsController != null) {
            carsController.dispose();
            carsController = null;
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        for (AbstractStreetSpawnController c : spawnControllers) {
            c.landscapeContextChange(delta);
        }
        if (delta.all || delta.light) {
            for (DisplayObject d : getContentContainer().getChildren()) {
                if (d instanceof Car || d instanceof Creature) {
                    updateLight((Actor) d);
                }
            }
        }
    }

    private void updateLight(Actor actor) {
        float z = actor.getWorldZ();
        setDistanceColorTransform(actor, Float.isNaN(z) ? streets.get(0).z : z / getVectorScale());
    }
}
