package yo.lib.gl.ui.weather;

/**
 * Picks weather icons for the views of one App (one GL thread); it holds nothing yet.
 */
public class WeatherIconPicker {
    public void dispose() {
    }
}
