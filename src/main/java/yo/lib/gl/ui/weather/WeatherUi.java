package yo.lib.gl.ui.weather;

/**
 * The weather UI shared by the views of one App (one GL thread); it holds nothing yet.
 */
public class WeatherUi {
    public void dispose() {
    }
}
