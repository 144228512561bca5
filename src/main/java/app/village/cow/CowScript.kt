package app.village.cow

import creature.ScriptBase

/** A script of the cow, which it reaches as [cow]. */
open class CowScript : ScriptBase("cow") {
    val cow: CowActor
        get() = arenaActor as CowActor
}
