package app.gl.fade

import rs.lib.mp.display.font.FontManager
import rs.lib.mp.display.font.FontStyle

/**
 * The font styles that a landscape's text uses (medium and small), collected from a renderer's
 * font registry once registered there.
 */
class FontStyleCollector(val registry: FontManager) {
    internal var medium: FontStyle? = null
    internal var small: FontStyle? = null

    fun getMediumFontStyle(): FontStyle = checkNotNull(medium) { "not registered" }

    fun getSmallFontStyle(): FontStyle = checkNotNull(small) { "not registered" }
}

/**
 * Gives the collector this registry's styles.
 */
fun FontManager.register(collector: FontStyleCollector) {
    collector.medium = mediumFontStyle
    collector.small = smallFontStyle
}
