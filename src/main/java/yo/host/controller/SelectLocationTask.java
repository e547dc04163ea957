package yo.host.controller;

import rs.lib.mp.task.LoadTaskGroup;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.YoStageLandscapeSelectTask;
import yo.lib.gl.stage.landscape.Landscape;

/**
 * Switches a stage to a location: selects it in the stage's location (its info and weather load
 * with it); given the home landscape id, that landscape loads too when the stage shows another.
 */
public class SelectLocationTask extends LoadTaskGroup {
    public final String locationId;
    private final YoStage stage;
    private String homeLandscapeId;

    public SelectLocationTask(YoStage stage, String locationId) {
        this.stage = stage;
        this.locationId = locationId;
        setName("SelectLocationTask, locationId=" + locationId);
    }

    public void setHomeLandscapeId(String landscapeId) {
        homeLandscapeId = landscapeId;
    }

    @Override
    protected void doInit() {
        stage.getContext().getLocation().select(locationId, null);
        Landscape landscape = stage.getLandscape();
        if (homeLandscapeId != null && (landscape.info == null || !homeLandscapeId.equals(landscape.info.getId()))) {
            add(new YoStageLandscapeSelectTask(stage, homeLandscapeId));
        }
    }
}
