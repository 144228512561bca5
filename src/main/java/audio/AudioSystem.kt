package audio

/**
 * The landscape's sound switch: whether its sounds are heard, and at what volume.
 */
class AudioSystem {
    /**
     * Volume is kept apart from the switch, so turning sound off leaves it as set.
     */
    var isEnabled = true
    var volume = 1f
}
