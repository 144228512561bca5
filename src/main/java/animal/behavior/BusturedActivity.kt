package animal.behavior

import action.Animation

/** An animal caught in mischief. */
object BusturedActivity {
    /** Plays the animal's busted reaction (the cat caught with grandpa's fish), then goes on. */
    class BusturedFactory(private val animName: String = "grandpa/fisher/fishing_busted") : BaseActivity("busted") {
        override fun onStart() {
            add(Animation(animName))
            // Added after the animation, so the script finishes only once that command has
            // completed.
            addCallback { finish() }
        }
    }
}
