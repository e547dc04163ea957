package core.lib.text

import common.engine.util.StringUtil

/** Frame suffix of a phase image: "moon_phase_" + format(3) is "moon_phase_03". */
object PhaseFormatter {
    fun format(i: Int): String = StringUtil.formatInt(i)
}
