/*
 * Subscribes to landscape context changes only while the content is visible and forwards each
 * change to doStageChange, which subclasses override.
 */
package yo.lib.gl.stage

import rs.lib.mp.gl.display.PlayableObject
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.audio.SoundManager
import yo.lib.gl.stage.landscape.context.LandscapeContext

open class StagePartBox(protected val landscapeContext: LandscapeContext) : PlayableObject() {

    private val onLandscapeContextChange = object : EventListener<DeltaEvent> {
        override fun onEvent(e: DeltaEvent?) {
            doStageChange(e as DeltaEvent)
        }
    }

    override fun isContentVisible(): Boolean {
        return super.isContentVisible()
    }

    override fun setContentVisible(value: Boolean) {
        // The early return keeps the listener from being added twice or removed when it was never
        // added.
        if (super.isContentVisible() == value) return
        super.setContentVisible(value)
        if (value) {
            landscapeContext.onChange.add(onLandscapeContextChange)
        } else {
            landscapeContext.onChange.remove(onLandscapeContextChange)
        }
    }

    protected open fun doStageChange(e: DeltaEvent) {}

    val soundManager: SoundManager?
        get() = landscapeContext.soundManager
}
