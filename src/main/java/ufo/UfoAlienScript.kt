package ufo

/** The UFO comes down and an alien looks out of it before it leaves. */
class UfoAlienScript : UfoFlightScript() {
    override fun hover(then: () -> Unit) {
        ufo.playOnce("alien/start", "alien/loop")
        // Looks out for 5 s, then spends 1.5 s back at hover before it climbs.
        wait(5_000L) {
            ufo.playOnce("alien/end", "hover")
            wait(1_500L) {
                ufo.playLoop("fly")
                then()
            }
        }
    }
}
