package stork

/** The mate comes to the nest a little after the stork and stands beside it. */
class StorkMateScript(area: StorkArea) : StorkScript(area) {
    override fun begin() {
        // Hidden for the 2.5 s wait before its own flight in starts.
        creature.isVisible = false
        wait(2500L) { super.begin() }
    }

    /**
     * Against the stork's -15, this stands the two 35 units apart.
     */
    override fun offsetX(): Float = 20f
}
