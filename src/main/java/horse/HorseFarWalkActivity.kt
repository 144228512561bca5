package horse

import action.Animation

/** A season's picture: the horse walks along far off, looping [setAnim]'s clip. */
class HorseFarWalkActivity : HorseScript() {
    private var anim = "far_walk"

    fun setAnim(name: String) {
        // Read only in onStart, so it must be set before the script starts.
        anim = name
    }

    override fun onStart() {
        // With the default name the clip is "walk/far_walk". true makes it loop.
        add(Animation("walk/$anim", true))
    }
}
