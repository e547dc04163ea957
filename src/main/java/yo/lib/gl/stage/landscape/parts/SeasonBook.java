/*
 * Lets subclasses react when a landscape context change may have altered the season, and supplies
 * the season id they should use. A change that arrives while the part is detached is only logged.
 * Otherwise, only an "all" or "day" delta reaches doPossibleSeasonChange, which does nothing here.
 * resolveSeasonId passes the day's season through the landscape's climate mapping, and
 * debugSeasonId replaces the result whenever it is set.
 */
package yo.lib.gl.stage.landscape.parts;

import kit.core.CloudTiming;

import yo.lib.gl.stage.IHitPointChecker;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.mp.model.location.climate.SeasonMapper;

public abstract class SeasonBook extends LandscapePart implements IHitPointChecker {
    public String debugSeasonId;
    public String assetsDir = null;
    protected String mySeasonId = null;


    public SeasonBook(String name) {
        this(name, null);
    }

    public SeasonBook(String name, String contentName) {
        super(name, contentName);
        isAutoContentContainer = false;
    }

    @Override
    public boolean hitTestPoint(float x, float y) {
        // The part never reports a hit, so points over it are never claimed by this part.
        return false;
    }

    private void onPossibleSeasonChange () {
        doPossibleSeasonChange();
    }

    /*
    Resolve the given season id using the landscape specific climate mapping and return the result
     */
    private String resolveLandscapeSeasonId (String climateId) {
        String landscapeClimateId = getLandscape().getClimateId();
        // A landscape without its own climate id uses the day's season id unchanged.
        if (landscapeClimateId == null) return climateId;
        String landscapeSeasonId = SeasonMapper.resolve(SeasonMapper.seasonMap, landscapeClimateId, climateId);
        // If the mapper finds no entry for this climate and season, the unmapped id is kept.
        return landscapeSeasonId != null ? landscapeSeasonId : climateId;
    }

    @Override
    protected void doLandscapeContextChange (LandscapeContextDelta delta) {
        if (!isAttached) {
            CloudTiming.log("SeasonBook, model change event when not attached");
            return;
        }
        if (!delta.all && !delta.day) {
            return;
        }
        onPossibleSeasonChange();
    }

    protected void doPossibleSeasonChange() {
        //do something in inheritors
    }

    protected final String resolveSeasonId() {
        // The day's season is resolved even when debugSeasonId is set, so getContext() must
        // already be available whenever this is called.
        String base = resolveLandscapeSeasonId(getContext().momentModel.day.getSeasonId());
        if (debugSeasonId != null) {
            return debugSeasonId;
        }
        return base;
    }
}
