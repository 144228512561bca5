/*
 * Runs grandpa's winter snowman-building scene. onStart either ends at once or hides the existing
 * snowman and brings grandpa to navigation node 8, either placed there directly when flag 1 is set
 * or by walking. It then queues a fixed chain of actions: wait for the snowman assets, play three
 * paired animation parts, turn, wait, pivot and idle. Each PlayAnimAction drives grandpa and the
 * separate snowman actor in step, and the last part stores the completion time in saved data.
 * level.grandpa.isSnowmanActive is shared state: an action listener sets it, and the final part or
 * onReset clears it.
 */
package app.grandpa

import app.command.ActivityStep
import app.command.WaitAction
import action.Action
import geom.Vector2
import arena.IdleAction
import rs.lib.mp.spine.SpineObject
import spine.actor.SpineActor

class GrandpaSnowmanScene : BaseScene("grandpa_snowman") {
    companion object {
        /**
         * Offset of the snowman from node 8's position, in world units; for node 8 at (300, 200)
         * the snowman lands at worldX 390, worldZ 120.
         */
        private const val SNOW_MAN_OFFSET_X = 90f
        private const val SNOW_MAN_OFFSET_Y = -80f
    }

    /**
     * Set when the scene ends early because a snowman already stands, or when part_3 reaches its
     * final state.
     */
    private var animDone: Boolean = false

    private val snowmanSprite: SpineActor
        get() = level.grandpa.snowmanActor

    private val snowmanSpine: SpineObject
        get() = snowmanSprite.spineObject2

    override val isAvailable: Boolean
        get() {
            return getSeason() == "winter"
        }

    override fun addNextActions() {
        runAction(IdleAction())
    }

    override fun onLeave() {
        super.onLeave()
        snowmanSprite.resetAnimation()
    }

    override fun onReset() {
        // Only acts while a build was left mid-way, so a completed snowman stays visible and the
        // flag is not cleared twice.
        if (level.grandpa.isSnowmanActive) {
            if (hideOnReset) {
                snowmanSprite.isVisible = false
            }
            level.grandpa.isSnowmanActive = false
        }
    }

    override fun onStart() {
        // An already visible snowman ends the scene at once unless flag 2 is set; with flag 2 it
        // is hidden so the build can replay from scratch.
        if (snowmanSprite.isVisible) {
            if (!hasFlag(2)) {
                animDone = true
                finish()
                return
            }
            snowmanSprite.isVisible = false
        }

        snowmanSprite.script?.fire()

        // Same point that spawnAtOffset places grandpa at and ActivityStep walks him to, in both
        // cases relative to node 8.
        val snowmanPosition = Vector2(100f, -81f)
        if (hasFlag(1)) {
            spawnAtOffset(8, snowmanPosition)
            direction = 2
        } else {
            startIdle()

            if (player.canAct() && !input.isMuted()) {
                runAction(PauseAction())
            }

            val moveStep = ActivityStep(8)
            moveStep.position = snowmanPosition
            runAction(moveStep)

            runAction(PlayIdleAction(2))
        }

        addActionListener {
            level.grandpa.isSnowmanActive = true
        }

        runAction(WaitAttachmentsAction())

        // Parts play strictly in order, and only part_3 triggers the final state.
        runAction(PlayAnimAction("part_1"))
        runAction(PlayAnimAction("part_2"))
        runAction(PlayAnimAction("part_3"))
        runAction(DirectionAction(2))
        runAction(WaitAction())
        runAction(createPivotAction())

        runAction(IdleAction())

        spineObject.setUseCulling(false)
    }

    private inner class PlayAnimAction(private val animId: String) : Action() {
        private val _label: String = "action($animId)"

        override val label: String
            get() = _label

        /**
         * Leaves grandpa facing direction 2, clears the active flag and stores the build time
         * under snowman_build_timestamp.
         */
        private fun applyFinalState() {
            this@GrandpaSnowmanScene.direction = 2
            animDone = true
            level.grandpa.isSnowmanActive = false
            gameHost.saveData.setGmtTimestamp("snowman_build_timestamp")
        }

        private fun finishIfLastPart() {
            if (animId == "part_3") {
                applyFinalState()
            }
        }

        override fun onBegin() {
            // Zeroes the first three pose buffer values before each part starts.
            val buffer = poseState.buffer
            buffer.values().set(0, 0f)
            buffer.values().set(1, 0f)
            buffer.values().set(2, 0f)

            val playAnimCommand = actorNode.playAnimation(0, "snowman/$animId")
            playAnimCommand.timeScale = gameContext.timeScale

            val halfSnow = navigation.node(8).position()

            // The snowman is re-shown and re-placed at every part, matching grandpa's scale and
            // direction from info.
            snowmanSprite.isVisible = true
            snowmanSprite.scale = info.scale
            snowmanSprite.worldX = halfSnow.x + SNOW_MAN_OFFSET_X
            snowmanSprite.worldZ = halfSnow.y + SNOW_MAN_OFFSET_Y
            snowmanSprite.direction = info.direction
            snowmanSpine.setUseCulling(false)

            val snowmanPlayCommand = snowmanSprite.playAnimation(0, animId)
            snowmanPlayCommand.timeScale = gameContext.timeScale
        }

        override fun onUpdate(dt: Float) {
            // Deferred through scheduleAfter rather than run inline on each update.
            scheduleAfter(0, dt) {
                finishIfLastPart()
            }
        }
    }

    /* Completes once the snowman actor and its spine are loaded. */
    private inner class WaitAttachmentsAction : Action() {
        private val _label: String = "waitAttachments"

        override val label: String
            get() = _label

        override fun onUpdate(dt: Float) {
            // The snowman spine must be loaded once the actor is; check throws
            // IllegalStateException otherwise.
            if (snowmanSprite.isLoaded) {
                check(snowmanSpine.isLoaded)
                complete()
            }
        }
    }
}
