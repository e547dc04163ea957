/*
 * Builds the classic sky as a stack of child layers: the gradient sheet, stars, moon, sun, planes,
 * clouds, overcast, lightening and rainbow, each added in that order. Layout stretches every
 * PlayableObject child to the sky's own size. Sky-model deltas feed back into position, size,
 * scale and cloud visibility. Textures come from the two load tasks passed in, which this class
 * only holds and hands out through getAtlas and getOvercastTexture.
 */
package yo.lib.gl.stage.sky

import rs.lib.mp.pixi.AtlasLoadTask
import rs.lib.mp.pixi.LoadTask
import rs.lib.mp.display.TextureAtlas
import rs.lib.mp.event.DeltaEvent
import app.texture.Texture
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.sky.clouds.CloudsBox
import yo.lib.gl.stage.sky.clouds.OvercastBox
import yo.lib.gl.stage.sky.lightening.LighteningBox
import yo.lib.gl.stage.sky.model.SkyModelDelta
import yo.lib.gl.stage.sky.planes.PlaneBox
import yo.lib.gl.stage.sky.planes.PlaneBoxContainer
import yo.lib.gl.stage.sky.rainbow.RainbowBox
import yo.lib.gl.stage.sky.space.MoonBox
import yo.lib.gl.stage.sky.space.SunBox
import yo.lib.gl.stage.sky.star.StarBox

/**
 * The load tasks are only stored here; the child boxes are given this sky, so they can reach the
 * atlas and overcast texture through it.
 */
class ClassicSky(context: LandscapeContext, private val atlasLoadTask: AtlasLoadTask, private val overcastTextureLoadTask: LoadTask) : Sky(context) {
    var sheet: SkySheetBox
    var starBox: StarBox
    var moonBox: MoonBox
    var sunBox: SunBox
    @JvmField
    var planeBox: PlaneBox
    @JvmField
    var cloudsBox: CloudsBox
    var overcastBox: OvercastBox

    @JvmField
    var lightening: LighteningBox
    var rainbowBox: RainbowBox

    init {
        this.name = "ClassicSky"
        // The sheet takes the model itself, while the other boxes take the sky and read the model
        // through it.
        this.sheet = SkySheetBox(this.model)
        this.addChild(this.sheet)

        this.starBox = StarBox(this)
        this.addChild(this.starBox)

        this.moonBox = MoonBox(this)
        this.addChild(this.moonBox)
        this.moonBox.isVisible = true

        this.sunBox = SunBox(this)
        this.addChild(this.sunBox)
        this.sunBox.isVisible = true

        // PlaneBox is a grandchild, so layoutExpandChildren on this sky resizes the container, not
        // PlaneBox directly.
        val planeBoxContainer = PlaneBoxContainer(this)
        this.addChild(planeBoxContainer)
        this.planeBox = PlaneBox(this)
        planeBoxContainer.addChild(this.planeBox)

        this.cloudsBox = CloudsBox(this)
        this.addChild(this.cloudsBox)
        // Cloud visibility is read here once and then re-read only on a delta whose all flag is
        // set.
        cloudsBox.isVisible = this.model.isCloudsVisible

        this.overcastBox = OvercastBox(this)
        this.addChild(overcastBox)

        this.lightening = LighteningBox(this)
        this.addChild(this.lightening)

        this.rainbowBox = RainbowBox(this)
        this.addChild(this.rainbowBox)
    }

    override fun doLayout() {
        this.layoutExpandChildren()
    }

    override fun doSkyModelChange(e: DeltaEvent) {
        val delta = e.data as SkyModelDelta
        // The all flag covers every case, so a full change moves, resizes and rescales in one
        // pass.
        if (delta.location || delta.all) {
            this.x = this.model.x
            this.y = this.model.y
        }
        if (delta.size || delta.all) {
            this.setSize(this.model.width, this.model.height)
            this.setScale(this.model.scale)
        }
        if (delta.all) {
            this.cloudsBox.isVisible = this.model.isCloudsVisible
        }
    }

    override fun doContentVisible(visible: Boolean) {
        // While hidden, the model listener is detached, so size and scale are re-applied here to
        // catch changes missed meanwhile.
        if (!visible) return
        this.setSize(this.model.width, this.model.height)
        this.setScale(this.model.scale)
    }

    fun getAtlas(): TextureAtlas {
        return this.atlasLoadTask.requireAtlas()
    }

    fun getOvercastTexture(): Texture {
        // Casting to the non-null Texture throws if the task has no texture yet, so this must be
        // called after the overcast load finishes.
        return this.overcastTextureLoadTask.texture as Texture
    }

    /**
     * Only scale is set here; size arrives with the next model change or when content becomes
     * visible.
     */
    fun init() {
        this.setScale(this.model.scale)
    }
}
