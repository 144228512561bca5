package shadow

/** Where a scene's actors stand, which decides the ground their shadows fall on. */
object ShadowPolicy {
    enum class ShadowMode { ABOVE_ROAD, TREE }
}
