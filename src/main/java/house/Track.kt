package house

import app.ui.light.Light

/** A walkway of a house scene: what stands on it (doors, commands) and the tracks it leads on to. */
open class Track(val name: String) {
    /**
     * Items of any type: doors, commands and so on.
     */
    val items = ArrayList<Any>()
    /**
     * Names, looked up through the Stage.
     */
    val links = ArrayList<String>()

    fun add(item: Any) {
        items.add(item)
    }
}

/** A track lit by its own lamp (a window of the house). */
class ActorTrack(name: String) : Track(name) {
    val light = Light()
}
