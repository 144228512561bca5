package creature

import animal.behavior.BaseActivity

/** A script of one animal actor, which it reaches as [creature]. */
abstract class ScriptBase(id: String) : BaseActivity(id) {
    val creature: AnimalActor
        get() = arenaActor as AnimalActor
}
