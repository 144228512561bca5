/*
 * Runs grandma's yoga session as a scene script: prepare puts on the yoga skin, run plays the
 * opening, and each loop queues a move to a chosen pose followed by one exercise from that pose's
 * playlist. Exercises are removed from the playlists as they are picked, so none repeats within
 * one scene object. The scene completes after five exercises or when no exercise is left for the
 * chosen pose. Pose changes pass through sit, and end brings her back to standing before the
 * closing animation.
 */
package app.grandma

import app.script.ScriptBase
import arena.ArenaScript
import arena.ArenaTarget
import geom.Direction
import kotlin.random.Random
import logging.ErrorLogger
import rs.core.logDebug
import script.ActionEvent
import util.Helpers
import yo.nativeland.village.LoopingScript

class GrandmaYogaScene : GrandmaScript("grandma_yoga") {
    companion object {
        private val POSES = arrayOf("stand", "sit", "lie")

        // Picks an adjacent pose; the first and last poses can only move inward.
        private fun neighborPose(pose: String): String {
            val index = POSES.indexOf(pose)
            check(index != -1)
            val increment = if (Random.nextFloat() < 0.5f) 1 else -1
            val index2 = when (index) {
                0 -> 1
                POSES.size - 1 -> -1
                else -> increment
            }

            return POSES[(index + index2) % POSES.size]
        }
    }

    private open inner class PoseChangeAnim(private val nextPose: String) : ScriptBase("idle") {
        override fun run() {
            // No transition is needed when she is already in the target pose.
            if (currentPose == nextPose) {
                finish()
                return
            }
            // Stand and lie are joined only through sit: stand to lie plays sit/start then
            // lie/start, and lie to stand plays lie/end then sit/end.
            if (currentPose == "stand") {
                if (nextPose == "sit" || nextPose == "lie") {
                    playAnimation("yoga/sit/start")
                }
                if (nextPose =="lie") {
                    playAnimation("yoga/lie/start")
                }
            } else if (currentPose == "sit") {
                if (nextPose == "stand") {
                    playAnimation("yoga/sit/end")
                } else if (nextPose == "lie") {
                    playAnimation("yoga/lie/start")
                }

            } else if (currentPose == "lie") {
                if (nextPose == "stand" || nextPose == "sit") {
                    playAnimation("yoga/lie/end")
                }
                if (nextPose == "stand") {
                    playAnimation("yoga/sit/end")
                }
            }

            // currentPose changes in a callback added after the transition animations rather than
            // right away.
            addCallback {
                currentPose = nextPose
            }
            complete()
        }
    }


    /**
     * Example: pose stand, level 2 and idle give yoga/stand/pose_2/idle.
     */
    private fun buildPosePath(pose: String, level: Int, animName: String): String = "yoga/$pose/pose_$level/$animName"

    /**
     * Counts the exercises picked; the scene completes once it reaches maxExercises (5).
     */
    private var exerciseCounter = 0

    private var currentPose = "stand"

    private val maxExercises = 5


    /**
     * These are builders rather than instances, so each exercise is created when it is picked;
     * loop removes the builder, which leaves at most seven exercises per scene object across all
     * poses.
     */
    private val posePlaylists = mapOf<String, MutableList<() -> ArenaScript>>(
        "stand" to mutableListOf(
            { StandPoseAnim() },
            { StandLevel2Anim() },
            { StandLevel3Anim() },
            { StandLevel4Anim() }
        ),
        "sit" to mutableListOf(
            { SitLevel1Anim() },
            { SitPoseAnim() }
        ),
        "lie" to mutableListOf(
            { LyingPoseAnim() }
        )
    )

    override fun getY(): Float = 0.1f

    override fun isAvailable(): Boolean {
        // Available only in the winter season and when the weather isn't wet.
        return !getLandscape().context.weather.isWet() && getSeason() == "winter"
    }
    override fun acceptsBaseAnim(baseAnim: String): Boolean = false

    private inner class YogaDirector : ArenaTarget() {
        init {
            // The director is locked onto node 52 and hands back this scene as its script;
            // directorLazy builds it on the first getDirector call and reuses it after that.
            nodeId = 52
            locked = true
        }

        override fun createScript(): ActionEvent = this@GrandmaYogaScene
    }

    private val directorLazy = lazy { YogaDirector() }

    override fun getDirector(): ArenaTarget = directorLazy.value


    override fun run() {
        playAnimation("yoga/start")
    }

    override fun end() {
        // Whatever pose the last exercise left her in, she returns to standing before the closing
        // animation.
        queue(PoseChangeAnim("stand"))
        playAnimation("yoga/end")
    }

    override fun prepare() {
        grandma.requestSkin("yoga")
    }

    override fun loop() {
        // Only while she is standing, a 20% chance adds a short yoga/idle before the next
        // exercise.
        if (currentPose == "stand" && Random.nextFloat() < 0.2f) {
            queue(IdleAnim())
        }
        val pose = currentPose
        val nextPose = neighborPose(pose)
        logDebug("pose=" + pose + ", nextPose=" + nextPose + ", pose.size=" + posePlaylists.getValue(pose).size + ", nextPose.size=" + posePlaylists.getValue(nextPose).size)

        // She moves to nextPose if the current pose has no exercises left, or with a 50% chance
        // when nextPose still has some; otherwise she stays. Example: at lie after its only
        // exercise is used, lie is empty, so sit is chosen.
        val createAnimFunc = if (posePlaylists.getValue(pose).isEmpty() || (posePlaylists.getValue(nextPose).isNotEmpty() && Random.nextFloat() < 0.5f)) nextPose else pose
        val playlist = posePlaylists.getValue(createAnimFunc)
        // The chosen list can still be empty when both lists are used up; the counter is logged
        // with the error and the scene completes.
        if (playlist.isEmpty()) {
            ErrorLogger.setValue("exerciseCounter", exerciseCounter)
            ErrorLogger.reportError("No exercises to run")
            complete()
            return
        }
        val index = Helpers.randomIndex(playlist)

        // The builder is removed before it is called, so this exercise can't be picked again; the
        // pose change is queued first so the exercise starts from its own pose.
        val anim = playlist.removeAt(index)()
        queue(PoseChangeAnim(createAnimFunc))
        queue(anim)

        exerciseCounter++
        if (exerciseCounter >= maxExercises) {
            complete()
        }
    }

    private abstract inner class PoseAnim(private val pose: String, private val level: Int) : LoopingScript() {

        protected fun playAnim(animName: String) {
            // Plays the animation from this pose and level's folder, with the path built by
            // buildPosePath.
            playAnimation(buildPosePath(pose, level, animName))
        }

    }

    private abstract inner class LevelPoseAnim(pose: String, level: Int) : PoseAnim(pose, level) {

        /**
         * Levelled poses play start, then idle on each loop, then end.
         */
        override fun run() {
            playAnim("start")
        }

        override fun loop() {
            playAnim("idle")
        }

        override fun end() {
            playAnim("end")
        }
    }

    private inner class StandLevel3Anim() : LevelPoseAnim("stand", 3) {
        init {
            setLoopChance(0.9f)
            setLoopCount(1)
        }
    }

    private inner class SitLevel1Anim() : LevelPoseAnim("sit", 1) {
        init {
            setLoopChance(0.7f)
            setLoopCount(1)
        }
    }


    private inner class StandLevel4Anim() : LevelPoseAnim("stand", 4) {
        init {
            setLoopChance(0.9f)
            setLoopCount(1)
        }
    }

    private inner class StandLevel2Anim() : LevelPoseAnim("stand", 2) {
        init {
            setLoopChance(0.8f)
            setLoopCount(2)
        }
    }

    private open inner class LyingPoseAnim() : LoopingScript() {

        /**
         * The lying exercise sets its loop values when it starts rather than at construction, and
         * plays the fixed yoga/lie/idle path instead of a buildPosePath path.
         */
        override fun run() {
            setLoopChance(0.5f)
            setLoopCount(2)
        }

        override fun loop() {
            playAnimation("yoga/lie/idle")
        }

    }

    private inner class SitPoseAnim() : PoseAnim("sit", 2) {
        init {
            setLoopChance(0.5f)
            setLoopCount(1)
        }

        override fun end() {
            playAnim("end")
        }

        override fun loop() {
            playAnim("idle")
            // Half of the loops add the fatality start, idle and end animations after the idle.
            if (Random.nextFloat() < 0.5f) {
                playAnim("fatality/start")
                playAnim("fatality/idle")
                playAnim("fatality/end")
            }
        }

        override fun run() {
            playAnim("start")
        }
    }

    private open inner class IdleAnim() : ScriptBase("idle") {

        override fun run() {
            // Plays yoga/idle and completes at once.
            playAnimation("yoga/idle")
            complete()
        }
    }

    private inner class StandPoseAnim() : PoseAnim("stand", 1) {
        init {
            setLoopChance(0.2f)
            setLoopCount(2)
        }

        override fun loop() {
            // Each loop picks a random direction and plays the matching idle_<side> animation.
            val side = Direction.nameOf(Direction.random())
            playAnim("idle_$side")
        }

        override fun end() {
            playAnim("end")
        }

        override fun run() {
            playAnim("start")
        }
    }
}
