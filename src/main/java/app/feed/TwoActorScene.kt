package app.feed

import arena.ArenaActor
import arena.ArenaBattle
import arena.LevelList
import arena.LandscapeLevel
import arena.ArenaTarget
import spine.actor.SpineActor
import nav.NavGraph
import village.VillageArena

abstract class TwoActorScene(
  actorA: SpineActor,
  actorB: SpineActor,
  startNow: ArenaBattle.StartMode = ArenaBattle.StartMode.BOTH
) : ArenaBattle(actorA, actorB, startNow) {

  private val first = actorA as ArenaActor

  val root: VillageArena = first.arena as VillageArena

  val animator: LevelList
    get() = root.landscapeModel

  val layout: NavGraph get() = root.navGraph

  // Advanced by both actors' think calls, so one step covers a call of each.
  protected var counter: Int = -1
    private set
  /**
   * Both actors' think calls share one counter, so step 0 covers counter values 0 and 1, step 1
   * covers 2 and 3, and so on.
   */
  protected val step get() = counter / 2

  @JvmName("setCounterTo")
  protected fun setCounter(value: Int) = advanceCounter(value)

  protected fun advanceCounter(value: Int) {
    counter = value
    // Fails fast if a scene runs past counter 1000, that is past step 500.
    check(counter <= 1000) { "counter=$counter" }

    // Runs once per step, on the first of the two think calls that share it.
    if (counter % 2 == 0) {
      onEvenStep()
      onThinkStep()
      pickState()
      checkTimeout()
      advanceStage()
    }
  }

  protected open fun onEvenStep() {}

  // Other names the scenes give their once-per-step hook.
  protected open fun onThinkStep() {}
  protected open fun pickState() {}
  protected open fun checkTimeout() {}
  protected open fun advanceStage() {}

  /** The scene's name: the activity both actors join and the lock they hold. */
  open fun getName(): String = this::class.simpleName ?: "scene"

  /** Both sides' AI ended: the scene is over, and the village's current scene no more. */
  override fun onAiEnded() {
    if (a.getAiFunc() == null && b.getAiFunc() == null) root.interactionController.finish(this)
  }

  /**
   * Asks the animal into the scene: the scene is the village's current one while [accepts] hears its
   * name, and stays so, with actor A on her way to it, once the animal accepts.
   */
  fun ask(accepts: (String) -> Boolean): Boolean {
    root.interactionController.start(this)
    if (!accepts(getName())) {
      root.interactionController.finish(this)
      return false
    }
    first.goingActivity = getName()
    return true
  }

  /** Sets the scene up before the actors' roles are made. */
  open fun prepare() {}

  /** The side the scene faces. */
  open fun getDirection(): Int = 0

  /** The level the scene plays on. */
  open fun getSpotKind(): LandscapeLevel.LevelId = LandscapeLevel.Kind.ABOVE_ROAD

  /** Actor A's and actor B's places in the scene, for scenes that name their roles first and second. */
  open fun FirstRole(): ArenaTarget = error("${getName()} names no first role")

  open fun SecondRole(): ArenaTarget = error("${getName()} names no second role")
}
