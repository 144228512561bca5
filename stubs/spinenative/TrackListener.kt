// Part of the Spine runtime stand-in: receives a track entry's events.
package spinenative

/** Event types in the Spine runtime's order: start 0, interrupt 1, end 2, complete 3, dispose 4, event 5. */
fun interface TrackListener {
    fun onTrackEvent(type: Int, event: String)

    companion object {
        const val START = 0
        const val INTERRUPT = 1
        const val END = 2
        const val COMPLETE = 3
        const val DISPOSE = 4
        const val EVENT = 5
    }
}
