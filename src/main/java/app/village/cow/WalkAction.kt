package app.village.cow

import action.Animation

/** The cow goes up into the UFO's beam: it is lifted, then out of sight. */
class WalkAction : CowScript() {
    override fun onStart() {
        add(Animation("scene/abduction/lift"))
        addCallback {
            // Hidden only after the lift clip has played; the script then ends.
            cow.isHiddenFlag = true
            finish()
        }
    }
}
