package animation

/** The head-track clips of the villagers' skeletons; the first one looks straight forward. */
object HeadAnimations {
    private val names = arrayOf("head/forward", "head/look_around", "head/look_left", "head/look_right")

    @JvmStatic
    fun names(): Array<String> = names
}
