package app.person

import action.Action

/** The commands of a person at home: coming out of the house, and waiting inside it. */
object HomeActor {
    /**
     * The person passes the house door: [perform] starts the person's clip and the door's in step
     * (the pair of [getAnimations] when set); the task ends after [getOverrideTime] seconds of
     * script time, or when the person's clip on track 0 completes when no time is set. A task set
     * to stop leaves the person inside: hidden, and gone from the world, which ends the scene.
     */
    open class ActorTask : Action() {
        /**
         * NaN means no time is set. It is tested with isNaN because NaN never equals itself.
         */
        private var overrideTime = Float.NaN
        private var animations: Pair<String, String>? = null
        private var speed = 1f
        private var randomAllowed = true
        private var stop = false
        private var elapsed = 0f

        /** The person, whose script runs this task. */
        override fun getActor(): PersonActor = script.actor as PersonActor

        /** Whether the task may pick one of its random variants (a plain exit when false). */
        fun isRandomAllowed(): Boolean = randomAllowed

        fun setRandomAllowed(value: Boolean) {
            randomAllowed = value
        }

        fun getOverrideTime(): Float = overrideTime

        fun setOverrideTime(value: Float) {
            overrideTime = value
        }

        /** The (person, door) clip pair to play instead of the task's own choice, or null. */
        fun getOverrideAnimation(): Pair<String, String>? = animations

        /**
         * getAnimations and getOverrideAnimation both read this same pair.
         */
        fun setAnimations(value: Pair<String, String>?) {
            animations = value
        }

        fun getAnimations(): Pair<String, String>? = animations

        fun setSpeed(value: Float) {
            speed = value
        }

        /** The person stays inside once the task is done. */
        fun setStop(value: Boolean) {
            stop = value
        }

        open fun perform() {}

        override fun onStart() {
            // Reset so that a task run again counts from 0.
            elapsed = 0f
            perform()
        }

        override fun onUpdate(dt: Float) {
            // Speed scales script time: at speed 2, an override time of 3 ends after 1.5 s.
            elapsed += dt * speed
            if (!overrideTime.isNaN()) {
                // While a time is set, the clip's completion is ignored.
                if (elapsed >= overrideTime) finish()
                return
            }
            val entry = getActor().trackEntries[0]
            // With no entry on track 0, the task ends on its first update.
            if (entry == null || entry.isComplete) finish()
        }

        override fun doFinish() {
            // A cancelled task leaves the person as it is, even when set to stop.
            if (stop && !isCancelled) {
                val person = getActor()
                person.isVisible = false
                person.exited()
            }
        }
    }

    /** The person stays inside, out of sight, until the script moves on. */
    class IdleTask : Action() {
        override fun onStart() {
            script.actor.isVisible = false
        }
    }
}
