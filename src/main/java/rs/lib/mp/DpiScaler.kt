package rs.lib.mp

/** Scale of assets made for a density id: id 2 is twice the size of id 1. */
object DpiScaler {
    fun scaleFor(dpiId: Int): Float = dpiId.toFloat()
}
