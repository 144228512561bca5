package app.grandma

import app.grandpa.WalkSceneBase

/**
 * Test walk scene that stops animation on start.
 */
class GrandmaTestScript : WalkSceneBase("grandma_test") {
    init {
        // Preset before the base class uses them.
        counter = 1
        flag = true
    }

    override fun doStart() {
        stopAnimation()
    }

    companion object
}
