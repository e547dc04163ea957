/*
 * Drives a snow sheet from the landscape's weather, wind and light. The sheet is created the first
 * time the content becomes visible, using the app's snow texture. update() turns the precipitation
 * state into the sheet's visibility, density, mode and wind speed, then copies in the light color.
 * Stage changes rerun that whole update for weather or full deltas, and only repaint the light
 * color for light-only deltas.
 */
package yo.lib.gl.stage.cover.snow

import app.texture.Texture
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Log
import rs.lib.mp.color.ColorTransformUtils
import rs.lib.mp.event.DeltaEvent
import core.lib.util.StringUtils
import app.weather.App
import yo.lib.gl.stage.StagePartBox
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta
import yo.lib.model.weather.data.SnowIntensities
import yo.lib.model.weather.data.part.PrecipitationState

class SnowBox(context: LandscapeContext) : StagePartBox(context) {
    /**
     * Reusable buffer that findColorTransform fills; only its first three entries are copied to
     * the sheet.
     */
    private val lightColor = ColorTransformUtils.create()
    private lateinit var sheet: SnowSheet

    private fun findSnowWindSpeed(): Float {
        // An unknown wind speed comes back as NaN and is replaced by 5, so the sheet always gets a
        // number.
        var result = landscapeContext.windSpeed2d
        if (result.isNaN()) {
            Log.i("SnowView.findSnowWindSpeed(), wind speed is unknown.")
            result = 5f
        }
        return result
    }

    private fun reflectLight() {
        landscapeContext.findColorTransform(lightColor, 0f, "air_snow")
        val f = sheet.getColorVector()
        // The sheet's color vector is written in place rather than through a setter.
        f[0] = lightColor[0]
        f[1] = lightColor[1]
        f[2] = lightColor[2]
    }

    private fun update() {
        val weatherFrame = landscapeContext.momentModel.getWeather()
        val snowState: PrecipitationState = weatherFrame.sky.precipitation
        // Sleet uses the same sheet as snow; when neither applies, the sheet is hidden and no
        // other setting is touched.
        var isVisible = snowState.isSnow() || snowState.isSleet()
        sheet.setVisible(isVisible)
        if (!isVisible) return
        var intensity = snowState.intensity
        // Both a null intensity and "unknown" become "regular", so "unknown" never reaches the
        // density table.
        if (intensity == null) {
            Log.i("Snow intensity is missing")
            intensity = "regular"
        }
        if (StringUtils.isEqual(intensity, "unknown")) {
            intensity = "regular"
        }
        val intensities = SnowIntensities.densities
        var density = intensities[intensity]
        // An intensity name missing from the table is reported and then falls back to "regular".
        if (density == null) {
            ErrorReporter.instance.report(IllegalStateException("Unexpected intensity, intensity=$intensity"))
            intensity = "regular"
            density = intensities[intensity]
        }
        // A NaN density in the table is replaced by 0.5.
        if (density!!.isNaN()) {
            Log.i("SnowBox.update(), invalid intensity. intensity = \"$intensity\"")
            density = 0.5f
        }
        sheet.setDensity(density)
        sheet.setMode(snowState.mode)
        val windSpeed = findSnowWindSpeed()
        sheet.setWindSpeedMs(windSpeed)
        reflectLight()
    }


    override fun doContentPlay(isPlay: Boolean) {
        sheet.setPlay(isPlay)
    }

    override fun doContentVisible(isVisible: Boolean) {
        // Hiding only disables the sheet; it is kept for the next time the content is shown.
        if (!isVisible) {
            sheet.setEnabled(false)
            return
        }
        // The sheet starts hidden until update() decides, and its enabled and play state follow
        // the box's current state.
        if (!this::sheet.isInitialized) {
            val texture = App.getCurrent().getTexturesRepo().getSnowTextureTask().texture as Texture
            sheet = SnowSheet(texture)
            sheet.setVisible(false)
            sheet.setEnabled(isContentVisible())
            sheet.setPlay(isContentPlay())
            addChild(sheet)
        }
        // The update runs before enabling, so the first enabled frame already has the current
        // weather.
        update()
        sheet.setEnabled(true)
    }

    override fun doDispose() {
        if (this::sheet.isInitialized && !sheet.isDisposed()) sheet.dispose()
        super.doDispose()
    }

    override fun doLayout() {
        // The sheet is placed at half the box size; for an 800x600 box, x is 400 and y is 300.
        sheet.setSize(width.toInt(), height.toInt())
        sheet.setX(width / 2)
        sheet.setY(height / 2)
    }

    override fun doStageChange(e: DeltaEvent) {
        val delta = e.delta as LandscapeContextDelta
        // A full update already ends with reflectLight(), so the light branch is needed only when
        // the weather did not change.
        if (delta.all || delta.weather) {
            update()
        } else if (delta.light) {
            reflectLight()
        }
    }
}
