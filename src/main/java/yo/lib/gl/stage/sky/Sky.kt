/*
 * Base sky display object that owns a SkyModel and disposes it with itself. It subscribes to the
 * model's onChange only while its content is visible and passes each delta to the doSkyModelChange
 * hook. Subclasses override that hook and doLayout.
 */
package yo.lib.gl.stage.sky

import rs.lib.mp.gl.display.PlayableObject
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.sky.model.SkyModel

open class Sky(val context: LandscapeContext) : PlayableObject() {
    /**
     * Each sky gets its own model with useHackScreenGap turned off.
     */
    var model = SkyModel(context).apply { useHackScreenGap = false }
        protected set

    private var isContentVisible = false
    private val onSkyModelChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent?) {
            // A null event would throw at the cast.
            this@Sky.doSkyModelChange(value as DeltaEvent)
        }
    }

    override fun doDispose() {
        super.doDispose()
        this.model.dispose()
    }

    override fun isContentVisible(): Boolean {
        return this.isContentVisible
    }

    /**
     * Resize children to this sky width and height.
     */
    protected fun layoutExpandChildren() { // resizes children to sky size
        // Children that are not PlayableObject are skipped and keep their own size.
        for (child in children) {
            if (child !is PlayableObject) continue
            child.setBounds(0f, 0f, this.getWidth(), this.getHeight())
        }
    }

    override fun setContentVisible(isContentVisible: Boolean) {
        // Returning early on an unchanged value keeps the listener from being added twice or
        // removed when absent.
        if (this.isContentVisible == isContentVisible) {
            return
        }
        this.isContentVisible = isContentVisible
        super.setContentVisible(isContentVisible)
        if (isContentVisible) {
            this.model.onChange.add(this.onSkyModelChange)
        } else {
            this.model.onChange.remove(this.onSkyModelChange)
        }
    }

    protected open fun doSkyModelChange(e: DeltaEvent) {
    }
}
