/*
 * Stages a play scene between grandma (actor A) and the cat (actor B). Each side's think call
 * advances the shared counter, and the resulting step picks the bow animation both sides queue:
 * start, default, fall, catch or end. The random state rolled once per step in onEvenStep (fell,
 * and from step 4 on, caught) is read by both sides' calls in that step, and caught stays set once
 * it is set. CatStartTask walks grandma to the scene node and joins her to the scene once the cat
 * has arrived, while CatPlayTask places the cat at the tree's level. A catch ends with the cat
 * turning round and running off with an attachment in its mouth.
 */
package app.feed

import spine.actor.SpineActor
import animal.behavior.GoTargetAnimal
import animal.behavior.Pose
import animal.behavior.TargetScriptAnimal
import app.grandma.GrandmaActor
import app.grandma.GrandmaScript
import random.RandomSource
import arena.ScriptArenaActor
import arena.ArenaTarget
import commands.ClearCommand
import app.command.EndCommand
import app.command.GoCommand
import village.VillageTarget
import village.DogWanderAction
import village.cat.CatActor
import village.cat.CatActorBase
import direction.opposite
import direction.toSign
import arena.LandscapeLevel as Location
import arena.LandscapeLevel.Kind
import action.ActionEvent
import app.script.ActionEvent.Target as TargetStep
import target.TargetCommand

class CatPlayScene(
  private val grandma: GrandmaActor,
  private val cat: CatActor
) : TwoActorScene(grandma, cat) {

  /**
   * Rerolled with a 20% chance at each even counter that does not set caught, so a fall normally
   * lasts a single step.
   */
  private var fell = false

  /**
   * Also returned by getName, so it is the activity that every isActivityActive check in the
   * scripts tests.
   */
  val animFolder = "cat_play_grandma"
  /**
   * Drawn once per scene: the step at which both sides play their end animation, unless a catch
   * comes first.
   */
  private val maxCount = RandomSource.nextInt(4, 10)

  /**
   * Set only in onEvenStep and never cleared, and both think methods check it before the end and
   * fall branches.
   */
  private var caught: Boolean = false

  /**
   * Shared by both sides' catch and end branches, and queued last so that it runs after the final
   * animation.
   */
  private fun scheduleCatchEnd(n: ScriptArenaActor) {
    // Once the queued commands are done, end the actor's activity and its AI.
    n.addCallback {
      n.arenaActor.finishActivity()
      n.endAi()
    }
  }

  override fun onBeforeStart() {
    // Starts the mouth slot with the same attachment value that the run's callback restores when
    // the run ends.
    cat.spineObject2.setAttachment("mouth_slot", "")
  }

  private fun getBowPrefix(p: SpineActor): String {
    // The lookup is keyed by the actor's name, and getValue throws NoSuchElementException for any
    // name other than these two keys.
    return mapOf("grandma" to "cat/bow", "cat" to "grandma/bow").getValue(p.requireName())
  }

  /**
   * Looked up again on every read, and CatStartTask uses its Z to set grandma's depth.
   */
  private val treeMode: Location get() = root.landscapeModel.findLocation(Kind.TREE)

  private fun computeOffsetX(): Float {
    // Takes the scene node's X less 100, so a node at x=500 gives 400, which is both the cat's
    // fixed X and the base of the run-away position.
    val ref = root.navGraph.getNode(initialStage).getPosition()
    val nodePos = ref.getCoords()
    return nodePos[0] - 100f
  }

  private fun launchRunAway(n: ScriptArenaActor) {
    cat.trackAnimNames[0] = ""
    // Turns the cat round, then places it 150 from the offset on the side it now faces; with an
    // offset of 400, a sign of 1 gives 550 and a sign of -1 gives 250.
    cat.setDirection(cat.getDirection().opposite())
    cat.setPose(Pose.STAND)
    cat.setWorldX(computeOffsetX() + (150f * cat.getDirection().toSign()))

    cat.spineObject2.setAttachment("mouth_slot", "knite_1")

    // The lambda adds a callback to what it receives, and that callback empties the mouth slot
    // again when the run is done.
    val runAction = GoTargetAnimal(DogWanderAction(cat) {
      it.addCallback {
        cat.spineObject2.setAttachment("mouth_slot", "")
      }
    } )
    runAction.setMotionName("run")
    n.insertCommand(runAction)
  }


  override fun thinkingA(n: ScriptArenaActor) {
    require(n is GrandmaScript)

    val bowPrefix = getBowPrefix(n.arenaActor)

    // Advancing before the checks means the first call of a step reaches an even counter and rolls
    // onEvenStep, so both sides then read the same fell and caught values.
    advanceCounter(this.counter + 1)

    if (step == 0) {
      n.setAnimation("$bowPrefix/start")
      return
    }

    // Checked before the end count, so a catch rolled on the last step still plays catch instead
    // of end.
    if (caught) {
      n.addCommand(ClearCommand())
      n.playAnimation("$bowPrefix/catch")
      scheduleCatchEnd(n)
      return
    }

    if (step >= maxCount) {
      n.addCommand(ClearCommand())
      n.playAnimation("$bowPrefix/end")
      scheduleCatchEnd(n)
      return
    }

    if (fell) {
      n.addCommand(ClearCommand())
      // Only grandma picks between two fall animations, at 50% each, while the cat always plays
      // fall.
      n.playAnimation("$bowPrefix/${if (RandomSource.nextFloat() < .5f) "fall" else "fall_laugh"}")
      return
    }

    n.addCommand(ClearCommand())
    n.playAnimation("$bowPrefix/default")
  }



  override fun thinkingB(n: ScriptArenaActor) {
    require(n is CatActorBase)

    val bowPrefix = getBowPrefix(n.arenaActor)
    advanceCounter(this.counter + 1)
    if (step == 0) {
      n.setMovementType(Pose.STAND)
      n.setAnimation("$bowPrefix/start")
      return
    }

    if (caught) {
      n.addCommand(ClearCommand())
      n.setAnimation("$bowPrefix/catch")
      // Queues the run-away behind the catch animation, with EndCommand and the catch end
      // following it.
      n.addCallback {
        launchRunAway(n)
      }
      n.addCommand(EndCommand())
      scheduleCatchEnd(n)
      return
    }

    if (step >= maxCount) {
      n.addCommand(ClearCommand())
      n.setAnimation("$bowPrefix/end")
      scheduleCatchEnd(n)
      return
    }

    if (fell) {
      n.addCommand(ClearCommand())
      n.setAnimation("$bowPrefix/fall")
      return
    }

    n.addCommand(ClearCommand())
    n.setAnimation("$bowPrefix/default")
  }

  override fun onEvenStep() {
    // A catch can only be rolled from step 4 on, at 10% per step; at step 5 a roll of 0.07 sets
    // caught, while 0.15 falls through to a fresh fall roll.
    if (step > 3 && RandomSource.nextFloat() < .1f) {
      this.caught = true
    } else {
      this.fell = RandomSource.nextFloat() < .2f
    }
  }

  override fun getName(): String = animFolder

  /** Grandma's place in the scene, and where her walk to it ends. */
  val spawnPoint: ArenaTarget get() = CatStartTask()

  /**
   * Like spawnPoint and CatCallback, this builds a new CatStartTask on every call.
   */
  fun GrandmaRole() = CatStartTask()

  fun CatCallback() = CatStartTask()

  fun CatRole() = CatPlayTask()

  fun TreeStep() = CatPlayTask()

  inner class CatStartTask : ArenaTarget() {
    init {
      setNodeId(initialStage)
      setOffsetX(0f)
      // Puts grandma one unit past the tree's Z, measured from the node's second coordinate; a
      // tree Z of 40 and a node value of 30 give 11.
      setOffsetZ(treeMode.getZ() - root.navGraph.getNode(initialStage).getPosition().getCoords()[1] + 1f)
      setDirection2(1)
      setFlipped(true)
    }

    override fun createScript(): ActionEvent = GoCatPlayState()

    inner class GoCatPlayState : GrandmaScript("goCatPlay") {
      override fun canInterruptBase(baseAnim: String): Boolean = false

      override fun onThinkStep() {
        if (grandmaActor.isActivityActive(animFolder) && cat.isActivityActive(animFolder)) {
          // While the cat is still on its way, grandma walks to her own nav point and waits; once
          // it has arrived, she steps to the cat's target point and then joins this scene.
          if (cat.goingActivity == animFolder) {
            addCommand(GoCommand(actor.navPoint))
            waitFor(100L)
          } else {
            insertCommand(TargetStep(cat.targetPoint))
            this.addCallback { this.setInteraction(this@CatPlayScene) }
          }
        } else {
          playAnimation("idle/45")
          val target = VillageTarget()
          target.setFlipped(true)
          insertCommand(TargetCommand(target))
          addCommand(EndCommand())
        }
      }

      override fun onExit() {
        grandmaActor.resetActivityState()
      }
    }
  }

  inner class CatPlayTask : TargetScriptAnimal(Kind.TREE) {
    init {
      setFixedX(computeOffsetX())
      setFixedZ(root.landscapeModel.findLocation(this.kind()).getZ())
      setDirection2(2)
      setFlipped(true)
      setAutoResolve(true)
    }

  override fun createScript(): CatActorBase = CatPlayState()

  inner class CatPlayState : CatActorBase("CatPlay") {
      override fun onEnter() {
        catActor.prepareActivityState()
      }

      override fun onExit() {
        catActor.resetActivityState()
      }

      override fun onThinkStep() {
        // If either side has left the activity, the cat drops back to its default behaviour;
        // otherwise this step queues nothing.
        if (!grandma.isActivityActive(animFolder) || !catActor.isActivityActive(animFolder)) {
          fallbackToDefault()
          return
        }

        // The cat waits in the scene while grandma is in it or on her way (sitting down, it was out
        // of reach of the scene's AI, which then took its sitting for the cat's part)
      }

    }
  }

  companion object {
    /**
     * The nav node that gives both grandma's place and the cat's X.
     */
    private val initialStage = 0
  }
}
