package yo.lib.mp.model.location.climate;

/**
 * Climates that a landscape may declare; {@link SeasonMapper} maps the calendar season to the one
 * the landscape shows.
 */
public final class ClimateId {
    public static final String SEASIDE = "seaside";

    private ClimateId() {
    }
}
