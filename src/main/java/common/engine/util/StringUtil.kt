package common.engine.util

class StringUtil {
    companion object {
        /** Two digits at least, zero-padded: 1 -> "01", the form of numbered asset names. */
        @JvmStatic
        fun formatInt(i: Int): String = String.format("%02d", i)
    }
}
