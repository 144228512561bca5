package app.grandma

import app.grandpa.WalkSceneBase

/**
 * Test walk scene: the stand-and-walk sequence from nav point 53 to 2.
 */
class GrandmaTestScript : WalkSceneBase("grandma_test") {
    override fun onStart() {
        startStandWalk()
    }

    companion object
}
