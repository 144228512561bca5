/*
 * Grandpa walks to the well, draws water and goes home. doStart jumps to spot 33 if he is already
 * at location 1; otherwise he leaves that location and walks there exactly. It then queues the
 * water action, a walk to spot 2, an idle, a home-in task with fixed well animations and a finish
 * command. It also subscribes a footstep sound handler, which doFinish removes. WaterTakingAction
 * plays grandpa's draw animation with sound cues and keeps the well's animation time matched to
 * his until his track completes.
 */
package app.grandpa

import action.Action
import geom.Vector2
import naming.NameUtil
import app.command.FinishCommand
import arena.IdleAction
import steps.WalkToSpot
import util.ArrayUtil

class GrandpaWell : GrandpaBase("grandpa_well") {
    private val isEnabled: Boolean = true

    override fun getWalkAnimation(f1: Float, z: Boolean): String {
        if (animator.baseAnimation == "walk") {
            return if (z) {
                // This applies only under the "walk" base animation. With z and f1 under 20, a
                // bucket walk is chosen: empty at location 1, full elsewhere. With z and f1 of 20
                // or more, the 45-degree diagonal plays; without z, the walk coming out of it
                // plays. For example, f1 = 10 at location 2 gives the full-bucket walk.
                if (f1 < 20.0f) {
                    if (location == 1) "well/walk_empty_bucket" else "well/walk_full_bucket"
                } else "well/diagonal_walk_45"
            } else "well/diagonal_walk_from_45"
        }
        return super.getWalkAnimation(f1, z)
    }

    override fun doFinish() {
        spineActor.onStep.remove(::onStepStart)
    }

    override fun doStart() {
        setDelay(0.0f)
        if (isAt(1)) {
            setLocation(1)
            jumpTo(33)
        } else {
            leaveLocation(1)
            val script = WalkToSpot(33).apply {
                setExact(true)
                setSmooth(false)
            }
            addAction(script)
        }
        addAction(WaterTakingAction())
        addAction(WalkToSpot(2))
        addAction(IdleAction())
        val script1 = GrandpaActor.HomeInTask(grandpaActor).apply {
            setRandomAllowed(false)
            setAnimations(Pair("well/home_in_45", "open_home_in_well"))
        }
        addAction(script1)
        addAction(FinishCommand())

        spineActor.onStep.add(::onStepStart)
    }

    override fun getExitAnimation(i: Int): Pair<String, String> {
        setLocation(1)
        // Location is set before the check, and any index other than 1 throws
        // IllegalArgumentException.
        require(i == 1)
        return Pair("well/home_out", "open_home_out")
    }

    private val wellAnimator
        get() = landscape.well.spineActor

    override fun getMixDuration(cur: String, next: String): Float {
        // Blending into home_out is instant, and into home_in_45 it takes 0.25 seconds; other
        // pairs keep the base durations.
        if (next.contains("home_out")) {
            return 0f
        }
        if (next.contains("home_in_45")) {
            return 0.25f
        }
        return super.getMixDuration(cur, next)
    }

    private fun onStepStart(i: Int) {
        // Steps 0 and 1 both use the first bucket name, and higher steps use i - 1, so step 2
        // plays the second.
        soundPlayer.play("${bucketNames[if (i == 0) 0 else i - 1]}.ogg", volume = 0.1f)
    }

    inner class WaterTakingAction : Action() {
        override val name: String = "takeWater"

        override fun onStart() {
            // setAnimation must return a track entry here; a null fails with
            // IllegalStateException.
            val t = spineDriver.setAnimation(0, "well/take_water2", false) ?: error("Required value was null.")
            t.setListener { _, track, _, key ->
                if (track == 5) {
                    when (key) {
                        "pour_water" -> {
                            soundPlayer.play("well_fill.ogg", volume = 0.5f)
                        }
                        "rotate_well_handle" -> {
                            soundPlayer.play("well_rotate.ogg")
                        }
                        "put_buckets" -> {
                            soundPlayer.play("${ArrayUtil.randomItem(bucketNames)}.ogg", volume = 0.2f)
                        }
                    }
                }
            }
            // The well's own animation starts together with grandpa's so that onTick can keep both
            // in step.
            wellAnimator.spineObject.setAnimation(0, "animation2", false, false)
        }

        override fun onTick(f1: Float) {
            val t = animator.tracks[0]
            val current = wellAnimator.spineObject.state.getCurrent(0)
            if (t != null && current != null) {
                // Copying grandpa's track-0 time each tick keeps the well handle aligned with his
                // draw animation.
                current.trackTime = t.trackTime
            }
            // The action ends once grandpa's track 0 is gone or complete; the well's track is not
            // checked.
            if (t != null && !t.isComplete) return
            finish()
        }
    }

    companion object {
        private val bucketNames = NameUtil.numberedNames("well_bucket_", 2, 1)
    }
}
