/*
 * Shoots stars on a randomized timer and whenever a touch ends on the sky sheet, keeping the live
 * stars in a list. Each timer tick shoots one star and picks a new delay, but ticks reach the
 * handler only while the content is visible; play just runs or stops the timer. starAdded gives
 * each star an alpha from the mist cover and the shared scale, and starRemoved takes it out of the
 * list.
 */
package yo.lib.gl.stage.sky.star

import kit.core.color.ArgbColor
import kit.core.color.gradient.CoverGradientStop
import rs.lib.logError
import rs.lib.mp.FloatRange
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.time.Timer
import kit.core.util.RandomUtils as RandomUtil
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.Sky
import yo.lib.gl.stage.sky.SkyPartBox

class ShootingStarBox(sky: Sky) : SkyPartBox(sky) {
    var starScale = 1f
    var airCoverGradient: ArrayList<CoverGradientStop>? = null
    private val stars = ArrayList<ShootingStar>()
    private val timer = Timer(1000)
    private val tempAlphaColor = ArgbColor()
    private val tick = EventListener { event: Event  ->
        shootStar();
        scheduleNextShoot()
    }

    private fun onSkySheetMotion(event: RsMotionEvent?) {
        val e = event as RsMotionEvent
        // Every motion on the sheet is marked consumed, but only the up event fires a star.
        e.consumed = true
        if (e.isUp()) {
            shootStar()
        }
    }

    private fun scheduleNextShoot() {
        // Delay is 10 to 40 seconds in milliseconds, e.g. a random 25f gives 25000 ms.
        var delay = RandomUtil.randomFloat(FloatRange(10f, 40f)) * 1000
        // About one shot in a hundred instead waits only 0 to 200 ms, giving a quick second star.
        if (Math.random() < 0.01) delay = RandomUtil.randomFloat(FloatRange(0f, 200f))
        timer.setDelay(delay.toLong())
        timer.start()
    }

    override fun doBeforeChildrenDispose() {
        // finish() is expected to remove the star from the list
        for (i in stars.size downTo 1) stars[0].finish()
    }

    override fun doContentPlay(play: Boolean) {
        // Skips the call when the timer already matches, so a running timer is not restarted.
        if (timer.isRunning() == play) return
        timer.setRunning(play)
    }

    override fun doContentVisible(visible: Boolean) {
        // While hidden, ticks are dropped, so no star is shot and no new delay is chosen.
        if (visible) timer.onTick.add(tick)
        else timer.onTick.remove(tick)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        (sky as ClassicSky).sheet.onMotion.add(::onSkySheetMotion)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        (sky as ClassicSky).sheet.onMotion.remove(::onSkySheetMotion)
    }

    fun shootStar() {
        val star = ShootingStar(this)
        star.start()
    }

    fun starAdded(star: ShootingStar) {
        // The mist is sampled at the box's bottom edge: a mist alpha of 0.3 gives a star alpha of
        // 0.7.
        val y = height
        val cover = skyModel.mistCover
        val alpha = cover.getAlphaColorForY(y, tempAlphaColor)
        star.alpha = (1 - alpha.alpha)

        val scale = starScale
        star.scaleX = scale
        star.scaleY = scale
        stars.add(star)
    }

    fun starRemoved(star: ShootingStar) {
        val i = stars.indexOf(star)
        // An unknown star is logged and otherwise ignored.
        if (i == -1) {
            logError("Star not found")
            return
        }
        stars.removeAt(i)
    }
}
