/*
 * Scripts grandpa walking around the house with inertia off and debug on. startSequence sets the
 * ground offset, position 34 and direction 1. Each updateBehavior call queues a walk and a
 * reversed 90-degree turn, then four "from" animations that turn through 45 and 90 and back. A
 * second walk and turn follow with the matching animations without "from", and the finish command
 * comes last. Entering the scene also starts the pig run.
 */
package app.grandpa

import spine.actor.SpineActor
import app.command.ActivityStep

class GrandpaWalkAroundHouseScene : BaseScene("grandpa_walk_around_house") {
    /**
     * Runs at construction, before onEnter and startSequence.
     */
    init {
        val factory = this.getCommandFactory()
        factory.inertia = SpineActor.InertiaMode.NO_INERTIA
        this.setDebug(true)
    }

    override fun updateBehavior() {
        addCommand(ActivityStep(45))
        val firstTurn = Turn90()
        firstTurn.setReversed(true)
        addCommand(firstTurn)
        addCommand(PlayAnimation("walk/0_to_from_45", "all"))
        addCommand(PlayAnimation("walk/from_45_to_from_90", "all", true))
        addCommand(PlayAnimation("walk/from_90_to_from_45", "all"))
        addCommand(PlayAnimation("walk/from_45_to_0", "all"))
        // The second leg repeats the first with a shorter ActivityStep.
        addCommand(ActivityStep(11))
        val secondTurn = Turn90()
        secondTurn.setReversed(true)
        addCommand(secondTurn)
        addCommand(PlayAnimation("walk/0_to_45", "all"))
        addCommand(PlayAnimation("walk/45_to_90", "all", true))
        addCommand(PlayAnimation("walk/90_to_45", "all"))
        addCommand(PlayAnimation("walk/45_to_0", "all"))
        addCommand(createFinishCommand())
    }

    override fun onEnter() {
        super.onEnter()
        spawnPigRun()
    }

    override fun startSequence() {
        this.character.setGroundOffset(10.0f)
        this.setupPosition(34)
        this.addCommand(DirectionAction(1))
    }

    companion object
}
