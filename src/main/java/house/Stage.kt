package house

/** The tracks of a landscape's house scene, by name. */
class Stage {
    val tracks = LinkedHashMap<String, Track>()

    /** The track named [name], made (lit) the first time it is asked for. */
    fun getTrack(name: String): Track = tracks.getOrPut(name) { ActorTrack(name) }

    fun addTrack(name: String): Track {
        // Replaces any track of the same name, together with its items and links.
        val track = ActorTrack(name)
        tracks[name] = track
        return track
    }

    /** Leads [track] on to the track named [name]. */
    fun attach(track: Track, name: String) {
        // Makes sure the linked track exists, because links hold only names.
        getTrack(name)
        // The same name can be linked more than once.
        track.links.add(name)
    }
}
