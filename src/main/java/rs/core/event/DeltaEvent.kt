package rs.core.event

/**
 * Tells listeners what changed; delta describes the change.
 */
class DeltaEvent(type: String, val delta: Any?) : Event(type)
