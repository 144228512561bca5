/*
 * Carries grandma out of the house to take the milk bowl out or in, as mode says. onStart requires
 * the bowl controller to be inactive, marks the bowl ready and starts it, then queues a wait, an
 * item step, MilkBowlAction and an end command, in that order. MilkBowlAction places her, plays
 * bowl_milk/<mode> and the matching door animation, and opens or closes the bowl on animation
 * events; onFinish clears bowlReady again.
 */
package app.grandma

import action.Action
import app.command.EndCommand
import app.command.WaitAction
import app.script.ScriptBase
import rs.core.debug
import village.BowlController

class MilkBowlServeScript(val mode: String) : GrandmaScript("grandma_milk_bowl_serve") {

    companion object

    private val milkState: BowlController
        get() = village.milkState

    override fun onFinish() {
        debug("ScriptGrandmaMilkBowlServe.doFinish()")
        milkState.bowlReady = false
    }

    override fun onThinkStep() {

    }

    override fun onStart() {
        // check throws IllegalStateException if the controller is already active, so a second
        // serve is refused while one is running.
        check(!milkState.isActive)

        milkState.bowlReady = true
        debug("ScriptGrandmaMilkBowlServe.doStart()")
        milkState.start()

        addScript(WaitAction())
        addScript(ScriptBase.ItemAction())
        addScript(MilkBowlAction())
        addScript(EndCommand())
    }

    inner class MilkBowlAction() : Action() {
        override val name = "home_milk_bowl_$mode"

        override fun onStart() {
            setFacing(2)
            actor.worldX = 0f
            actor.worldZ = 1219f
            actor.visible = true
            val te = checkNotNull(scriptHelper.startAnimation(0, "bowl_milk/$mode", false, false))
            // Listener type 3 completes the action; type 5 carries the on event that opens the
            // bowl on take_out, and the off event that restores the milk attachment and closes the
            // bowl on take_in.
            te.setListener { _, trackIndex, _, event ->
                when (trackIndex) {
                    3 -> complete()
                    5 -> {
                        if (mode == "take_out" && event == "on") {
                            village.milkState.open()
                        }
                        if (mode == "take_in" && event == "off") {
                            spineActor.spineObject.setAttachment("milk", "milk")
                            village.milkState.close()
                        }
                    }
                }
            }
            village.door.playDoorAnimation("grandma/$mode", layoutSpeed)
            village.door.playAnimation("idle", layoutSpeed, true)
        }

        override fun onUpdate(dt: Float) {
            val te = spineActor.currentEntry
            // Progress within one loop of the track: trackTime 1.4 over trackDuration 2 gives 0.7,
            // inside both windows (take_out 0.6 to 0.8, take_in 0.4 to 0.8), so pseudoZ is set to
            // 1090. Outside the window it goes back to NaN, and each branch writes only when the
            // value changes.
            val time = te.trackTime / te.trackDuration % 1
            if (time > (if (mode == "take_out") 0.6f else 0.4f) && time < 0.8) {
                if (actor.pseudoZ.isNaN()) {
                    actor.pseudoZ = 1090f
                }
            } else {
                if (!actor.pseudoZ.isNaN()) {
                    actor.pseudoZ = Float.NaN
                }
            }
        }
    }
}
