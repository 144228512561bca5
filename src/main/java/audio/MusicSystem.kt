package audio

/**
 * The landscape's music: the path of the track that plays (empty for none).
 */
class MusicSystem {
    /**
     * Empty, not null, stands for no track.
     */
    var path: String = ""
}
