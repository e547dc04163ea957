/*
 * Draws a static star sheet and hosts a ShootingStarBox, showing both by sun altitude, cloud and
 * mist. update hides both under cloud; otherwise it sets the alpha from the sun altitude, shows
 * both only when that alpha is above zero, and then dims the sheet by the mist cover. Sky changes
 * reach update only while the content is visible, and becoming visible runs update to catch up.
 * Light-only context changes redo just the mist dimming.
 */
package yo.lib.gl.stage.sky.star

import app.weather.App
import rs.lib.DeviceProfile
import app.texture.Texture
import kit.core.color.ArgbColor
import rs.lib.mp.event.DeltaEvent
import yo.lib.gl.stage.sky.Sky
import yo.lib.gl.stage.sky.SkyPartBox
import yo.lib.gl.stage.sky.model.SkyModelDelta

class StarBox(sky: Sky) : SkyPartBox(sky) {
    companion object {
        /**
         * A sun at or below this altitude gives full stars; at or above INVISIBLE_SUN_ELEVATION it
         * gives none.
         */
        private const val STRONG_VISIBLE_SUN_ELEVATION = -15f
        private const val INVISIBLE_SUN_ELEVATION = 1f
    }

    private val sheet = StarSheet()
    private var _alpha = 1f
    private val tempAlphaColor = ArgbColor()
    var shootingBox: ShootingStarBox

    init {
        sheet.setTexture(App.getCurrent().getTexturesRepo().starTextureTask.texture as Texture)
        if (DeviceProfile.isLowEnd) sheet.setDensity(0.5f)
        // Hidden until the first update decides visibility.
        sheet.setVisible(false)
        sheet.setEnabled(isContentVisible)
        sheet.play = isPlay
        addChild(sheet)

        shootingBox = ShootingStarBox(sky)
        addChild(shootingBox)
    }

    /**
     * Return 0..1 star alpha
     */
    private fun findAlpha(): Float {
        val astro = skyModel.landscapeContext.astro
        var dirtySunAlt = astro.position.sun.altitude.toFloat()
        val alpha: Float
        alpha = when {
            dirtySunAlt >= INVISIBLE_SUN_ELEVATION -> 0f
            dirtySunAlt <= STRONG_VISIBLE_SUN_ELEVATION -> 1f
            else -> { //linear interpolation
                // Example: an altitude of -7 gives (1 - (-7)) / (1 - (-15)) = 8 / 16 = 0.5.
                dirtySunAlt = 1 * (INVISIBLE_SUN_ELEVATION - dirtySunAlt);
                dirtySunAlt / (INVISIBLE_SUN_ELEVATION - STRONG_VISIBLE_SUN_ELEVATION)
            }
        }
        return alpha
    }

    private fun update() {
        // When clouds cover the sky, the sheet and shooting stars are hidden and alpha is not worked
        // out.
        val covered = skyModel.isCoveredWithClouds
        val clear = !covered
        if (!clear) {
            sheet.setVisible(clear)
            shootingBox.isVisible = clear
            return
        }
        updateAlpha()
        val show = _alpha > 0
        sheet.setVisible(show)
        shootingBox.isVisible = show
        if (!show) return
        updateLight()
    }

    private fun updateAlpha() {
        _alpha = findAlpha()
    }

    private fun updateLight() {
        val y = height
        // NaN height means layout has not run yet.
        if (y.isNaN()) return // skip update if not ready
        val cover = skyModel.mistCover
        val color = cover.getAlphaColorForY(y, tempAlphaColor)
        // Example: _alpha 0.5 and mist alpha 0.4 give a sheet alpha of 0.5 * 0.6 = 0.3.
        sheet.alpha = _alpha * (1 - color.alpha)
    }

    override fun doContentPlay(play: Boolean) {
        sheet.play = play
    }

    override fun doContentVisible(visible: Boolean) {
        if (isDisposed) return
        sheet.setEnabled(visible)
        if (visible) update()
    }

    override fun doDispose() {
        super.doDispose()
        if (!sheet.isDisposed) sheet.dispose()
    }

    override fun doLayout() {
        layoutExpandChildren()
        // The sheet's origin sits on the box's bottom edge.
        sheet.y = height
        sheet.setSize(width.toInt(), height.toInt())
    }

    override fun doSkyChange(e: DeltaEvent) {
        if (!isContentVisible) return
        val delta = e.data as SkyModelDelta
        if (delta.all || delta.mist) {
            update()
            return
        }
        val landscapeContextDelta = delta.contextDelta
        if (landscapeContextDelta != null && landscapeContextDelta.light) {
            // Only the mist dimming is redone; the sun-based _alpha keeps its last value.
            updateLight()
            return
        }
    }
}
