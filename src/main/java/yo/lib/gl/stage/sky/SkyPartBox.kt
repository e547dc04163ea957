/*
 * Base for the parts of a sky, which read the sky's model through the sky. Like Sky, it listens to
 * the model's onChange only while its content is visible and forwards each delta to doSkyChange,
 * which subclasses override.
 */
package yo.lib.gl.stage.sky

import rs.lib.mp.gl.display.PlayableObject
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.sky.model.SkyModel

/**
 * Sky part container.
 */
open class SkyPartBox(@JvmField protected var sky: Sky) : PlayableObject() {
    private val onSkyModelChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent?) {
            this@SkyPartBox.doSkyChange(value as DeltaEvent)
        }
    }
    private var isContentVisible: Boolean = false

    val landscapeContext: LandscapeContext
        get() = skyModel.landscapeContext

    val skyModel: SkyModel
        get() = sky.model

    override fun isContentVisible(): Boolean {
        return super.isContentVisible()
    }

    protected fun layoutExpandChildren() {
        for (child in children) {
            if (child !is PlayableObject) continue
            child.setBounds(0f, 0f, this.getWidth(), this.getHeight())
        }
    }

    override fun setContentVisible(isContentVisible: Boolean) {
        // The guard keeps the listener from being registered twice for repeated calls with true.
        if (this.isContentVisible == isContentVisible) return
        super.setContentVisible(isContentVisible)
        this.isContentVisible = isContentVisible

        if (isContentVisible) {
            this.skyModel.onChange.add(this.onSkyModelChange)
        } else {
            this.skyModel.onChange.remove(this.onSkyModelChange)
        }
    }

    /**
     * Called only while content is visible, because the listener is detached otherwise.
     */
    protected open fun doSkyChange(e: DeltaEvent) {
    }
}
