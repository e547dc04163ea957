/*
 * Checks JsonUtils' put and get helpers over a map that becomes a kotlinx JsonObject. A boolean
 * equal to its given default, a NaN float and a null string are not written. Getters return the
 * default, NaN or null for absent keys.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** A landscape manifest is written and read back through these rules. */
class JsonUtilsTest {
    @Test
    fun valuesEqualToTheReadDefaultAreNotWritten() {
        val map = LinkedHashMap<String, JsonElement>()
        // The last argument is the default a read would give. false differs from true, so wantSky
        // is kept, while false matching false leaves wasSkyAutoMasked out.
        JsonUtils.putBoolean(map, "wantSky", false, true)
        JsonUtils.putBoolean(map, "wasSkyAutoMasked", false, false)
        JsonUtils.putFloat(map, "maskBlurRadius", Float.NaN)
        JsonUtils.putString(map, "entrance", null)
        JsonUtils.putInt(map, "rotation", 90)
        val o = JsonObject(map)
        assertEquals(setOf("wantSky", "rotation"), o.keys)
        assertFalse(JsonUtils.getBoolean(o, "wantSky", true))
        assertEquals(90, JsonUtils.getInt(o, "rotation", 0))
        assertTrue(JsonUtils.getFloat(o, "maskBlurRadius").isNaN())
        assertNull(JsonUtils.getString(o, "entrance"))
        assertNull(JsonUtils.getObject(o, "water"))
    }
}
