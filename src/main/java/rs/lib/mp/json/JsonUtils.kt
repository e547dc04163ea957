package rs.lib.mp.json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Reads kotlinx JSON objects (a null object or a missing or mistyped value gives the default)
 * and writes values into the map of an object being built.
 */
object JsonUtils {
    /** The raw element under a key: `JsonUtils.elements.get(o, key)`. */
    @JvmField
    val elements = Elements

    object Elements {
        fun get(o: JsonObject?, key: String): JsonElement? = o?.get(key)
    }

    private fun primitive(o: JsonObject?, key: String) = o?.get(key) as? JsonPrimitive

    @JvmStatic
    fun hasKey(o: JsonObject?, key: String): Boolean = o?.containsKey(key) == true

    @JvmStatic
    fun getObject(e: JsonElement?, key: String): JsonObject? = (e as? JsonObject)?.get(key) as? JsonObject

    @JvmStatic
    @JvmOverloads
    fun getString(o: JsonObject?, key: String, def: String? = null): String? = primitive(o, key)?.contentOrNull ?: def

    @JvmStatic
    fun getInt(o: JsonObject?, key: String, def: Int): Int = primitive(o, key)?.intOrNull ?: def

    @JvmStatic
    @JvmOverloads
    fun getFloat(o: JsonObject?, key: String, def: Float = Float.NaN): Float = primitive(o, key)?.floatOrNull ?: def

    @JvmStatic
    fun getBoolean(o: JsonObject?, key: String, def: Boolean): Boolean = primitive(o, key)?.booleanOrNull ?: def

    /** A null value is not written. */
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value != null) map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    /** NaN (unset) is not written, and reads back as the NaN default. */
    @JvmStatic
    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        if (!value.isNaN()) map[key] = JsonPrimitive(value)
    }

    /** Written only when it differs from def, the value that reading an absent key gives. */
    @JvmStatic
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean, def: Boolean) {
        if (value != def) map[key] = JsonPrimitive(value)
    }
}
