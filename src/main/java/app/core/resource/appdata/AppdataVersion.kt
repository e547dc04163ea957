/*
 * A three-part version. Java reaches the factory as AppdataVersion.FACTORY.create, and toString
 * gives, for example, "1.2.3".
 */
package app.core.resource.appdata

/**
 * Version of an app-data pack, major.minor.patch.
 */
class AppdataVersion(val major: Int, val minor: Int, val patch: Int) {
    companion object FACTORY {
        fun create(major: Int, minor: Int, patch: Int) = AppdataVersion(major, minor, patch)
    }

    override fun toString() = "$major.$minor.$patch"
}
