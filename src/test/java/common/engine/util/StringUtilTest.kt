package common.engine.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** Numbered assets (thunder-01, lightening_07, moon_phase_15, rooster-02) are named this way. */
class StringUtilTest {
    @Test
    fun formatIntPadsToTwoDigits() {
        assertEquals("03", StringUtil.formatInt(3))
        assertEquals("15", StringUtil.formatInt(15))
    }
}
