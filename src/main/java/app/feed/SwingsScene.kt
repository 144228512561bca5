/*
 * Runs a swing scene in which grandma rides the swing prop, attached behind its trunk, while
 * grandpa stands opposite her at the same nav node. Each think call advances the shared counter,
 * and the step then picks a start, a looping default, a one-step move into the mega loop, or a
 * finish once swingCount steps have passed. Grandpa's commands are SwingAnimAction, which also set
 * the prop's own animation, so the swing follows his sequence. Half of all scenes get a mega phase
 * from step swingCount/2, which switches the defaults and finishes of both actors to their mega
 * variants. After its finish, each side ends its activity and AI, and grandma's finish also
 * detaches her from the swing.
 */
package app.feed

import app.grandma.GrandmaActor
import app.grandma.GrandmaScript
import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import arena.ArenaTarget
import arena.ScriptArenaActor
import commands.ClearCommand
import action.PlayCommand
import app.command.EndCommand
import random.RandomSource
import arena.LandscapeLevel.Kind
import exercise.Swing
import action.ActionEvent
import village.VillageTarget
import target.TargetCommand

class SwingsScene(
  val grandpa: GrandpaActor,
  val grandma: GrandmaActor
) : TwoActorScene(grandpa, grandma) {

  /**
   * Nothing here changes it, so both roles get direction 1.
   */
  var stage: Int = 1
    private set

  val animFolder = "swings"
  private var treeMode: Kind = Kind.TREE
  val spineView: Swing get() = root.exerciseArea.landscapeModel

  private val pivotFrame = 8
  /**
   * Drawn once per scene, this is the step at which both sides play their finish.
   */
  private val swingCount = RandomSource.nextInt(3, 15)

  private var finishAnim = "$animFolder/finish"
  private var finishMegaAnim = "$animFolder/finish_mega"

  /**
   * With a half chance, this is the step where the mega phase begins, e.g. swingCount 9 gives step
   * 4; otherwise it is -1, which no step equals.
   */
  private val megaTrigger = if (RandomSource.nextFloat() < 0.5f) swingCount / 2 else -1

  /**
   * Recomputed at every even counter and true only on the step equal to megaTrigger; the odd call
   * in that step reads the same value.
   */
  private var atMidpoint = false
  private var isMega = false

  // isMega is set once, at the even step where megaTrigger is hit, and never cleared,
  // so from that step onward the mega animations are used.
  private val finishAnimResolved get() = if (isMega) "$animFolder/finish_mega" else "$animFolder/finish"
  private val defaultAnim get() = if (isMega) "$animFolder/default_mega" else "$animFolder/default"

  override fun onBeforeStart() {
    // Drops any earlier attachment of grandma and resets the prop to idle before the scene starts.
    if (spineView.hasAttached(grandma)) {
      spineView.detach(grandma)
    }
    spineView.spineObject2.setAnimation("idle")
  }

  override fun onInjected() {
    root.exerciseArea.setFollowEnabled(true)

    finishAnim = "$animFolder/finish"
    // Grandma's mega finish is one of two variants at 50% each, while grandpa's mega finish is
    // always finish_mega.
    finishMegaAnim = if (RandomSource.nextBoolean()) "$animFolder/finish_mega" else "$animFolder/finish_mega2"

    // Grandma stays attached until her finish callback detaches her.
    spineView.attach(grandma, boneName = "behind_trunk", slotName = "behind_trunk")
  }

  override fun getName(): String = animFolder

  fun GrandmaRole() = StartSwingTask()

  fun GrandpaRole() = FinishSwingTask()

  inner class StartSwingTask : ArenaTarget() {
    init {
      // Grandma takes the same node as grandpa but one unit back in Z, where his offset is one
      // unit forward.
      setDirection2(stage)
      setNodeId(this@SwingsScene.pivotFrame)
      setOffsetZ(-1f)
      setFlipped(true)
    }

    override fun createScript(): ActionEvent = SwingGoState()

    inner class SwingGoState : GrandmaScript("go") {
      override fun canInterruptBase(baseAnim: String): Boolean = false

      override fun onThinkStep() {
        val scene = this@SwingsScene

        // If either side has left the activity, grandma heads back to a village target and ends
        // her script.
        if (!actor.isActivityActive(scene.animFolder) || !scene.grandpa.isActivityActive(scene.animFolder)) {
          val target = VillageTarget()
          target.setFlipped(true)
          insertCommand(TargetCommand(target))
          addCommand(EndCommand())
          return
        }

        // She idles while grandpa is still on his way, because only grandpa's script joins the
        // scene.
        if (scene.grandpa.goingActivity == scene.animFolder) {
          playAnimation("idle/0")
        }
      }

      override fun onExit() {
        actor.resetActivityState()
      }
    }
  }

  override fun onEvenStep() {
    atMidpoint = (megaTrigger != -1 && step == megaTrigger)

    if (atMidpoint) {
      // Holds for any swingCount of 1 or more, since swingCount/2 is then smaller than swingCount.
      check(megaTrigger < swingCount)
      isMega = true
    }
  }

  inner class SwingAnimAction(
    override val animName: String
  ) : PlayCommand(animName) {

    /**
     * When set, the prop plays this instead of animName.
     */
    private var overrideAnim: String? = null

    override fun onStart() {
      super.onStart()
      // The prop's animation is set as the command starts, so it changes in step with each of
      // grandpa's commands.
      spineView.spineObject2.setAnimation(overrideAnim ?: animName)
    }

    fun setOverrideAnim(value: String?) {
      overrideAnim = value
    }
  }

  override fun thinkingA(n: ScriptArenaActor) {
    require(n is BaseScene)
    advanceCounter(this.counter + 1)

    if (step == 0) {
      n.addCommand(ClearCommand())
      n.addCommand(SwingAnimAction("$animFolder/start"))
      return
    }

    if (step >= swingCount) {
      n.addCommand(ClearCommand())

      if (isMega) {
        n.addCommand(SwingAnimAction("$animFolder/finish_mega"))
      } else {
        // finishAnim and its override name the same animation here, so the prop plays the plain
        // finish.
        n.addCommand(SwingAnimAction(finishAnim).apply { setOverrideAnim("$animFolder/finish") })
      }

      n.addCallback {
        n.arenaActor.finishActivity()
        n.endAi()
      }
      return
    }

    // Reached only on the megaTrigger step, after which defaultAnim picks the mega loop; with
    // swingCount 9, the move comes at step 4, the mega loop runs from 5 to 8, and the finish comes
    // at 9.
    if (atMidpoint) {
      n.addCommand(ClearCommand())
      n.addCommand(SwingAnimAction("$animFolder/default_to_mega"))
      return
    }

    // Default loop anim
    n.addCommand(ClearCommand())
    n.addCommand(SwingAnimAction(defaultAnim))
  }

  override fun thinkingB(n: ScriptArenaActor) {
    require(n is GrandmaScript)

    advanceCounter(this.counter + 1)

    if (step == 0) {
      n.addCommand(ClearCommand())
      n.addCallback { }
      n.playAnimation("$animFolder/start")
      return
    }

    if (step >= swingCount) {
      n.addCommand(ClearCommand())
      // Grandma's mega finish is the variant picked in onInjected, not always finish_mega.
      n.playAnimation(
        if (isMega) finishMegaAnim else finishAnimResolved
      )
      n.addCallback {
        // Grandma is detached from the swing before her activity and AI end.
        spineView.detach(grandma)
        n.arenaActor.finishActivity()
        n.endAi()
      }
      return
    }

    if (atMidpoint) {
      n.addCommand(ClearCommand())
      n.playAnimation("$animFolder/default_to_mega")
      return
    }

    n.addCommand(ClearCommand())
    n.playAnimation(defaultAnim)
  }

  inner class FinishSwingTask : ArenaTarget() {
    init {
      setNodeId(this@SwingsScene.pivotFrame)
      setOffsetZ(1f)
      setDirection2(stage)
      setFlipped(true)
    }

    override fun createScript(): ActionEvent = SwingGrandpaState()

    inner class SwingGrandpaState : BaseScene("grandpa_swings") {
      override fun allowsBaseAnim(baseAnim: String): Boolean = false

      override fun onThinkStep() {
        val scene = this@SwingsScene

        if (!actor.isActivityActive(scene.animFolder) || !scene.grandma.isActivityActive(scene.animFolder)) {
          val target = VillageTarget()
          target.setFlipped(true)
          insertCommand(TargetCommand(target))
          addCommand(EndCommand())
          return
        }

        // Grandpa scratches his head while grandma is on her way, then joins the scene once she
        // has arrived.
        if (scene.grandma.goingActivity == scene.animFolder) {
          playAnimation("mini_scene/scratch_head")
        } else {
          this.addCallback { this.setInteraction(scene) }
        }
      }

      override fun onFinish() {
        arenaActor.resetActivityState()
      }
    }
  }

  companion object
}
