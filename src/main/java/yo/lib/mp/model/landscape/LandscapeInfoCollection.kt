package yo.lib.mp.model.landscape

/**
 * The landscape infos the app knows, by landscape id.
 */
object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    @JvmStatic
    fun get(id: String): LandscapeInfo = infos[id] ?: throw IllegalStateException("LandscapeInfo not found, id=$id")

    @JvmStatic
    fun getOrNull(id: String): LandscapeInfo? = infos[id]

    /**
     * Registers [info], replacing any info with the same id.
     */
    @JvmStatic
    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
