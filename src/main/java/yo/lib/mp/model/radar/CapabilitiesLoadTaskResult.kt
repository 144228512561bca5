package yo.lib.mp.model.radar

/**
 * Auth token and capabilities.
 */
data class CapabilitiesLoadTaskResult (var authenticationData: AuthenticationData?, var capabilities: Capabilities?)
