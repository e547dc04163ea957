/*
 * Shows a rain sheet over the landscape and plays a looping rain sound, both driven by the
 * moment's precipitation. The sheet is created the first time content becomes visible. After that,
 * update reads the weather to set visibility, wind, density, sound and alpha, and reflectLight
 * recomputes alpha whenever the light changes. The sound loop is built only when it rains and a
 * sound manager exists, and is reused afterwards. doLayout and doContentPlay use sheet without
 * checking it, so the sheet must exist before they run.
 */
package yo.lib.gl.stage.cover.rain

import app.texture.Texture
import rs.lib.mp.CrashReporter
import rs.lib.mp.Log
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.DataEvent
import rs.lib.sound.RsGaplessLoop
import app.weather.App
import yo.core.model.weather.rain.RainIntensities
import yo.lib.gl.stage.StagePartBox
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

class RainBox(context: LandscapeContext) : StagePartBox(context) {
    /**
     * Created lazily in doContentVisible; other methods check isInitialized before touching it.
     */
    lateinit var sheet: RainSheet
    private lateinit var soundLoop: RsGaplessLoop
    /**
     * Last intensity handed to updateSound; null means no rain has been applied yet or rain
     * stopped.
     */
    private var intensitySoundId: String? = null

    override fun doContentVisible(value: Boolean) {
        if (!value) {
            if (this::sheet.isInitialized) {
                sheet.enabled = false
            }
            return
        }

        if (!this::sheet.isInitialized) {
            val texture = (App.getCurrent().texturesRepo.rainTextureTask.texture as Texture)
            sheet = RainSheet(texture)
            addChild(sheet)
            sheet.visible = false
            sheet.enabled = isContentVisible
            sheet.setWindSpeedMs(5f)
            sheet.setPlay(isContentPlay)
        }

        // Weather is applied before enabling, so the sheet starts out with the current visibility,
        // density and alpha.
        update()
        sheet.enabled = true
    }

    override fun doContentPlay(value: Boolean) {
        sheet.setPlay(value)
        if (this::soundLoop.isInitialized) {
            soundLoop.setActive(value)
        }
    }

    override fun doDispose() {
        if (this::soundLoop.isInitialized) {
            soundLoop.dispose()
        }
        if (this::sheet.isInitialized) {
            if (!sheet.isDisposed) {
                sheet.dispose()
            }
        }
        super.doDispose()
    }

    override fun doLayout() {
        sheet.setSize(width.toInt(), height.toInt())
        sheet.x = width / 2f
        sheet.y = height / 2f
    }

    override fun doStageChange(e: DataEvent) {
        val delta = e.data as LandscapeContextDelta
        if (delta.all || delta.weather) {
          update()
        }

        // Light changes are ignored until the sheet exists; reflectLight writes to sheet.alpha.
        if (!this::sheet.isInitialized) {
            return
        }

        if (delta.light) {
            reflectLight()
        }
    }

    private fun update() {
        val rainModel = landscapeContext.momentModel.weather.sky.precipitation
        val raining = rainModel.isRain()
        sheet.visible = raining
        if (!raining) {
            updateSound(null)
            return
        }


        val intensity = rainModel.intensity
        val rainIntensity = rainModel.density()
        var windSpeed = landscapeContext.windSpeed2d
        // An unknown wind speed falls back to 5 m/s, the same value the sheet gets when it is
        // created.
        if (windSpeed.isNaN()) {
            Log.i("RainBox.findRainAngle(), wind speed is unknown.")
            windSpeed = 5F
        }
        sheet.setWindSpeedMs(windSpeed)
        sheet.setDensity(rainIntensity)
        updateSound(intensity)
        reflectLight()
    }

    private fun reflectLight() {
        val lightBrightness = ColorUtils.brightness(landscapeContext.light.ambientLightColor)
        val interpolatedAlpha = AmbientBrightnessToRainAlphaInterpolator.instance.get(lightBrightness) as Float
        val intensity = landscapeContext.momentModel.weather.sky.precipitation.intensity
        // With no intensity, alpha keeps its previous value.
        if(intensity == null) {
            Log.i("RainBox, intensity = null, skipped")
            return
        }
        // An intensity missing from the table is reported and replaced by the regular entry.
        var rainIntensity = RainIntensities.intensities[intensity]
        if (rainIntensity == null) {
            // Unknown intensity is reported and the regular one is used instead
            CrashReporter.setString("intensity", intensity)
            CrashReporter.reportException(IllegalStateException("Unexpected rain intensity"))
            rainIntensity = RainIntensities.intensities["regular"]
        }
        // Ambient brightness scales the intensity's own alpha; for example, 0.8 from the
        // interpolator and an intensity alpha of 0.5 give a sheet alpha of 0.4.
        sheet.alpha = interpolatedAlpha * rainIntensity!!.alpha
    }

    private fun updateSound(intensity: String?) {
        // An unchanged intensity leaves the loop alone, so repeated weather updates do not reset
        // its volume.
        if (intensitySoundId == intensity) {
            return
        }
        intensitySoundId = intensity
        if (intensity == null) {
            if (this::soundLoop.isInitialized) {
                soundLoop.setPlaying(false)
            }
            return
        }
        if (!this::soundLoop.isInitialized) {
            // Without a sound manager (the preview's stage) the rain falls silent.
            val soundManager = soundManager ?: return
            soundLoop = RsGaplessLoop(soundManager, "yolib/rain_universal1.ogg")
            soundLoop.fadeDuration = 10
        }
        // Light rain gives 0.3, regular rain gives 0.6, and any other intensity keeps the full
        // factor; the result is clamped to 0..1.
        var volume = VOLUME_FACTOR
        if ("light" == intensity) {
            volume *= .3f
        } else if ("regular" == intensity) {
            volume *= .6f
        }
        soundLoop.let {
            // Volume restarts at zero with a new target, so each change of intensity begins from
            // silence.
            it.setVolume(0f)
            it.setTargetVolume(kotlin.math.min(1f, kotlin.math.max(0f, volume)))
            // The loop only runs actively while content is playing; doContentPlay toggles this
            // later.
            it.setActive(isContentPlay)
            it.setPlaying(true)
        }
    }

    companion object {
        const val VOLUME_FACTOR = 1f
    }
}
