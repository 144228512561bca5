package app.feed

import arena.ArenaBattle
import spine.actor.SpineActor
import location.IdleActivity
import nav.NavGraph
import village.VillageArena
import village.VillageScene

abstract class TwoActorScene(
  actorA: SpineActor,
  actorB: SpineActor,
  startNow: ArenaBattle.StartMode = ArenaBattle.StartMode.BOTH
) : ArenaBattle(actorA, actorB, startNow) {

  val landscape: VillageScene = actorA.getLandscape() as VillageScene

  val root: VillageArena
    get() = landscape.getArena()

  val animator: IdleActivity
    get() = root.landscapeModel

  val layout: NavGraph get() = root.visualAssets

  // Advanced by both actors' think calls, so one step covers a call of each.
  protected var counter: Int = -1
    private set
  /**
   * Both actors' think calls share one counter, so step 0 covers counter values 0 and 1, step 1
   * covers 2 and 3, and so on.
   */
  protected val step get() = counter / 2

  protected fun advanceCounter(value: Int) {
    counter = value
    // Fails fast if a scene runs past counter 1000, that is past step 500.
    check(counter <= 1000) { "counter=$counter" }

    // Runs once per step, on the first of the two think calls that share it.
    if (counter % 2 == 0) {
      onEvenStep()
    }
  }

  protected open fun onEvenStep() {}
}
