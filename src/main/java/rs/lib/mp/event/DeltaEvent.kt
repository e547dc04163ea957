package rs.lib.mp.event

/**
 * The change event that listeners read as a delta; it is the same type as [DataEvent], so Java
 * overrides that take DataEvent and Kotlin overrides that take DeltaEvent meet.
 */
typealias DeltaEvent = DataEvent
