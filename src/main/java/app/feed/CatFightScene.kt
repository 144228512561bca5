/*
 * Scripts a fight between an orange cat (side A) and a black cat (side B). advanceStage moves the
 * shared stage from IDLE through START, LOOP and FINAL to END, and it picks the winning animation
 * when it leaves LOOP. The two think methods take turns through the counter, so each call lets
 * only one side queue that stage's animation. At END both cats are placed relative to startX and
 * sent running, or they stop, depending on the outcome. The inner approach and back-off targets
 * drive each cat toward the fight position before the scene starts.
 */
package app.feed

import animal.behavior.GoTargetAnimal
import animal.behavior.Pose
import app.cat.sit.SitAction
import app.command.FinishCommand
import app.command.GoCommand
import app.command.MotionCommand
import arena.ArenaTarget
import arena.ScriptArenaActor
import action.PlayCommand
import geom.Direction
import sound.SoundClip
import action.Action
import task.ActionEvent
import spine.actor.AnimationOptions
import util.WeightedRandom
import village.DogWanderAction
import village.cat.CatActor
import village.cat.CatActorBase

class CatFightScene(
    val orangeCat: CatActor,
    val blackCat: CatActor
) : TwoActorScene(orangeCat, blackCat) {

    val fightName = "cat_fight"
    /**
     * Starts at IDLE and only moves forward through advanceStage, and it stays at END once it gets
     * there.
     */
    private var stage = FightStage.IDLE
    /**
     * The getter is renamed for the JVM, and the value is read from the orange cat once at
     * construction.
     */
    @get:JvmName("getFightDirection")
    var direction = orangeCat.direction
        private set
    /**
     * This is the outcome used if FINAL or END runs before advanceStage has left LOOP.
     */
    private var winAnimation = "scene/cats_fight/win_orange"
    /**
     * Captured at construction, this is the base every END placement and the back-off target is
     * measured from.
     */
    var startX = orangeCat.worldX
        private set
    /**
     * This must be assigned by onInjected before onBeforeStart or the START stage reads it, or the
     * lateinit access throws.
     */
    lateinit var soundFight: SoundClip

    /**
     * This value is passed as the level of both arena targets.
     */
    val orangeCatState get() = orangeCat.landscapeLevel

    override fun onBeforeStart() {
        soundFight.stop()
        // A cat running out of view ends its side's scripts before their last callbacks: both are freed here.
        orangeCat.finishActivity()
        blackCat.finishActivity()
    }

    override fun onInjected() {
        blackCat.setVisible(false)
        // The black cat is hidden here and only made visible again at END or by the back-off
        // script.
        soundFight = root.soundManager.loadSound("village/cat_fight.ogg")
        soundFight.play()
    }

    override fun thinkingA(actor: ScriptArenaActor) {
        // The two actors take turns: A acts on odd counter values, B on even ones.
        if (counter % 2 != 0) {
            // For example, counter 1 lets A act and sets it to 2, so the next turn belongs to B.
            setCounter(counter + 1)
            when (stage) {
                FightStage.START -> {
                    // The fight sound plays at half volume on the actor's own sound player when
                    // the fight starts.
                    actor.arenaActor.soundPlayer.configureAndPlay(soundFight, volume = 0.5f)
                    actor.enqueue(PlayCommand("scene/cats_fight/start"))
                }

                FightStage.LOOP -> actor.enqueue(PlayCommand("scene/cats_fight/loop"))
                FightStage.FINAL -> actor.enqueue(PlayCommand(winAnimation))
                FightStage.END -> when (winAnimation) {
                    "scene/cats_fight/win_black", "scene/cats_fight/win_draw" -> {
                        // On a black win or a draw the orange cat turns away and is set ahead of
                        // startX in its new direction before it runs. For example, startX 1000
                        // with a new sign of -1 puts it at 600 after a black win or at 828 after a
                        // draw.
                        orangeCat.direction = Direction.opposite(orangeCat.direction)
                        val speed = if (winAnimation == "scene/cats_fight/win_black") 400f else 172f
                        orangeCat.worldX =
                            startX + Direction.sign(orangeCat.direction) * speed
                        orangeCat.setDirectionChanging(false)
                        orangeCat.pose = Pose.STAND
                        val move = GoTargetAnimal(DogWanderAction(orangeCat))
                        move.setMotionName("run")
                        actor.enqueueTask(move)
                        // The orange side ends its activity and AI only after the run task has
                        // finished.
                        actor.addCallback { finishInput(actor, it) }
                    }

                    else -> {
                        // When orange wins, it stays in place on an idle animation and its side
                        // ends at once.
                        orangeCat.pose = Pose.STAND
                        orangeCat.playAnimation("idle/default")
                        actor.arenaActor.finishActivity()
                        actor.endAi()
                    }
                }

                FightStage.IDLE -> {}
            }
        }
    }

    override fun thinkingB(actor: ScriptArenaActor) {
        if (counter % 2 == 0) {
            setCounter(counter + 1)
            if (stage == FightStage.END) {
                blackCat.setVisible(true)
                blackCat.setDirectionChanging(false)
                if (winAnimation == "scene/cats_fight/win_black") {
                    blackCat.pose = Pose.STAND
                    // After a black win the black cat keeps its own direction and appears 120
                    // units from startX before it runs.
                    blackCat.worldX =
                        startX + Direction.sign(blackCat.direction) * 120f
                    val move = GoTargetAnimal(DogWanderAction(blackCat))
                    move.setMotionName("run")
                    actor.enqueueTask(move)
                } else {
                    // In the draw case this reads the orange cat's direction, which A's END branch
                    // reverses, so the result depends on which side acted first.
                    blackCat.direction =
                        if (winAnimation == "scene/cats_fight/win_orange") orangeCat.direction
                        else Direction.opposite(orangeCat.direction)
                    val speed =
                        if (winAnimation == "scene/cats_fight/win_orange") 239f
                        else 235f
                    blackCat.worldX =
                        startX + Direction.sign(blackCat.direction) * speed
                    val move = GoTargetAnimal(DogWanderAction(blackCat))
                    move.setMotionName("run")
                    actor.enqueueTask(move)
                }
                // This passes the scene itself so that the callback can reach the black cat for
                // disposal.
                actor.addCallback { finishWithCat(actor, this, it) }
            }
        }
    }

    override fun advanceStage() {
        when (stage) {
            FightStage.IDLE -> stage = FightStage.START
            FightStage.START -> stage = FightStage.LOOP
            // Picking happens only on the LOOP to FINAL step, so FINAL and END always see the same
            // winner.
            FightStage.LOOP -> {
                // Pick the fight outcome by weight.
                val randomWin = arrayOf(
                    Pair(0.5f, "scene/cats_fight/win_orange"),
                    Pair(0.2f, "scene/cats_fight/win_black"),
                    Pair(0.2f, "scene/cats_fight/win_draw")
                )
                winAnimation = WeightedRandom(*randomWin).pick()
                stage = FightStage.FINAL
            }

            FightStage.FINAL -> stage = FightStage.END
            FightStage.END -> {}
        }
    }

    private fun finishInput(actor: ScriptArenaActor, it: Action) {
        // This is used as a callback, so the orange side ends only after its queued run has
        // completed.
        actor.arenaActor.finishActivity()
        actor.endAi()
    }

    private fun finishWithCat(actor: ScriptArenaActor, scene: CatFightScene, it: Action) {
        actor.arenaActor.finishActivity()
        // The activity is ended before the finish command is queued.
        actor.enqueue(FinishCommand())
        // The black cat's script is disposed last, once its finish command has ended it.
        actor.onFinish.add { scene.blackCat.disposeScript() }
    }

    enum class FightStage {
        IDLE, START, LOOP, FINAL, END
    }

    /**
     * The target is built from startX, direction and the orange cat's level as they stand when the
     * task is constructed.
     */
    inner class CatApproachTask : ArenaTarget(
        startX, orangeCatState
    ) {
        init {
            setDirection2(direction)
            setFlipped(true)
            setAutoResolve(true)
        }

        override fun createScript(): ActionEvent {
            return object : CatActorBase("CatFight") {
                override fun onThinkStep() {
                    // The script acts only when both cats have the fight activity active, and
                    // otherwise its cat wanders off.
                    if (orangeCat.isActivityActive(fightName) &&
                        blackCat.isActivityActive(fightName)
                    ) {
                        if (blackCat.goingActivity == fightName) {
                            // While the black cat is still heading to the fight, this cat sits
                            // unless flag 1 is already set.
                            if (!hasFlag(1)) {
                                queueAction(SitAction())
                            }
                        } else {
                            // Once the black cat has arrived, its pending script is cancelled and
                            // this cat sits by default, then hands control to the scene through
                            // setInteraction.
                            val script = blackCat.getScriptActor()
                            if (script != null && script.isPending) {
                                script.cancel()
                            }
                            setDefaultPose(Pose.SIT)
                            addCallback { setInteraction(this@CatFightScene) }
                        }
                    } else {
                        enqueueTask(GoTargetAnimal(DogWanderAction(cat)))
                    }
                }

                override fun onStart() {
                    // Starting the script marks the orange cat as heading to its activity.
                    orangeCat.enterGoingActivity()
                }
            }
        }
    }

    companion object {
    }

    /**
     * The back-off point lies 76 units from startX along the fight direction, so startX 1000 with
     * sign +1 gives 1076, and the cat faces back the other way.
     */
    inner class BackOffTask : ArenaTarget(
        startX + Direction.sign(direction) * 76f, orangeCatState
    ) {
        init {
            setDirection2(Direction.opposite(direction))
            setFlipped(true)
            setAutoResolve(true)
        }

        override fun createScript(): ActionEvent {
            return object : CatActorBase("CatFight2") {
                override fun onThinkStep() {
                    if (orangeCat.isActivityActive(fightName) &&
                        blackCat.isActivityActive(fightName)
                    ) {
                        // If the orange cat is not yet in the fight, this cat sits and waits, and
                        // otherwise any pending orange script is cancelled.
                        if (orangeCat.activity != fightName) {
                            queueAction(SitAction())
                        } else {
                            val script = orangeCat.getScriptActor()
                            if (script != null && script.isPending) {
                                script.cancel()
                            }
                        }
                    } else if (blackCat.isHiddenFlag()) {
                        // When the fight is not active and the black cat is hidden, it is revealed
                        // and allowed to turn only after the queued run and go commands complete.
                        addCallback {
                            blackCat.setVisible(true)
                            blackCat.setDirectionChanging(true)
                        }
                        enqueue(MotionCommand("run"))
                        val cmd = GoCommand()
                        cmd.setWaitTurn(true)
                        enqueue(cmd)
                    }
                }

                override fun onStart() {
                    blackCat.enterGoingActivity()
                }
            }
        }
    }
}
