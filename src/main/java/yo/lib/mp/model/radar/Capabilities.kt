/*
 * Pairs parsed radar capabilities with the time they were received.
 */
package yo.lib.mp.model.radar

data class Capabilities (val capabilitiesData: CapabilitiesData, val timestamp: Long)
