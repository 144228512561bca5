package app.grandpa

import app.command.ActivityStep
import app.activity.SetDirectionAction
import app.command.WaitAction
import app.util2.Vector2
import arena.IdleAction
import rs.lib.mp.spine.SpineObject
import spine.actor.SpineActor
import action.Action

/**
 * Plays the snowman-building sequence: the character reaches node 8, plays three animation parts
 * and leaves the snowman actor visible beside that node.
 */
class GrandpaSnowmanScene : BaseScene("grandpa_snowman") {
    companion object {
        private const val SNOW_MAN_OFFSET_X = 90f
        private const val SNOW_MAN_OFFSET_Y = -80f
    }

    private var animDone: Boolean = false

    private val snowmanSprite: SpineActor
        get() = villageArena.snowman

    private val snowmanSpine: SpineObject
        get() = snowmanSprite.spineObject2

    override fun isAvailable(): Boolean {
        return getSeason() == "winter"
    }

    override fun onThinkStep() {
        runAction(IdleAction())
    }

    /**
     * Only clears state when a build was flagged active, so a finished snowman stays visible.
     */
    override fun onFinish() {
        snowmanSprite.resetAllTracks()
        if (grandpa.isSnowmanActive) {
            grandpa.isSnowmanActive = false
        }
    }

    override fun onStart() {
        // A snowman already showing ends the scene at once unless flag 2 asks for a rebuild, in
        // which case it is hidden and built again.
        if (snowmanSprite.isVisible) {
            if (!hasFlag(2)) {
                animDone = true
                finish()
                return
            }
            snowmanSprite.isVisible = false
        }

        val snowmanPosition = Vector2(100f, -81f)
        // Flag 1 places the character straight at node 8 facing direction 2; otherwise it walks
        // there, with a pause first only when the player can act and input is not muted.
        if (hasFlag(1)) {
            spawnWithOffset(8, snowmanPosition)
            direction3 = 2
        } else {
            val moveStep = ActivityStep(8)
            moveStep.offset = snowmanPosition
            runAction(moveStep)

            runAction(WaitAction(2000))
        }

        addCallback {
            grandpa.isSnowmanActive = true
        }

        // Animation parts must not start until the snowman assets are loaded, because each part
        // positions and plays the snowman actor.
        runAction(WaitAttachmentsAction())

        runAction(PlayAnimAction("part_1"))
        runAction(PlayAnimAction("part_2"))
        runAction(PlayAnimAction("part_3"))
        addCallback { direction3 = 2 }
        runAction(WaitAction())
        runAction(createExitAction())

        runAction(IdleAction())

        // Culling is turned off so the character stays drawn while the snowman beside it is
        // animated.
        spineObject.setUseCulling(false)
    }

    private inner class PlayAnimAction(private val animId: String) : Action() {
        private val _label: String = "action($animId)"

        override val name: String
            get() = _label

        /**
         * Runs only after part_3, leaving the character facing direction 2 and saving the build
         * time under "snowman_build_timestamp".
         */
        private fun applyFinalState() {
            this@GrandpaSnowmanScene.direction3 = 2
            animDone = true
            grandpa.isSnowmanActive = false
            grandpa.landscapeInfo.setGmtTimestamp("snowman_build_timestamp")
        }

        private fun finishIfLastPart() {
            if (animId == "part_3") {
                applyFinalState()
            }
        }

        override fun onStart() {
            // Clears the offset so each part starts from the scene's own position.
            getOffset().values[0] = 0f
            getOffset().values[1] = 0f

            val playAnimCommand = checkNotNull(getScriptHelper().play(0, "snowman/$animId", false))
            playAnimCommand.timeScale = getSpeedFactor()

            // The snowman is placed relative to node 8, 90 to the side and 80 lower; for a node at
            // (100, -81) it lands at x 190, z -161.
            val halfSnow = nav.getNode(8).position()

            snowmanSprite.isVisible = true
            snowmanSprite.scale = grandpa.scale
            snowmanSprite.worldX = halfSnow.x + SNOW_MAN_OFFSET_X
            snowmanSprite.worldZ = halfSnow.y + SNOW_MAN_OFFSET_Y
            snowmanSprite.direction = grandpa.direction
            snowmanSpine.setUseCulling(false)

            val snowmanPlayCommand = snowmanSprite.spineObject.setAnimation(0, animId, false, false)
            snowmanPlayCommand.timeScale = getSpeedFactor()
        }

        override fun onUpdate(dt: Float) {
            // The final state is set once the part's clip on track 0 has completed.
            updateTrack(0, dt) {
                finishIfLastPart()
            }
        }
    }

    /* Completes once the snowman actor and its spine are loaded. */
    private inner class WaitAttachmentsAction : Action() {
        private val _label: String = "waitAttachments"

        override val name: String
            get() = _label

        override fun onUpdate(dt: Float) {
            if (snowmanSprite.isLoaded) {
                // The actor counting as loaded while its spine is not counts as a broken state and
                // throws.
                check(snowmanSpine.isLoaded())
                complete()
            }
        }
    }
}
