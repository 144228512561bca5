package app.village.cow

import arena.BaseArena
import creature.AnimalActor

/** The cow: a Spine animal that wanders the backyard and is milked there. */
class CowActor(arena: BaseArena) : AnimalActor(arena) {
    init {
        name = "cow"
        assetName = "cow"
        assetFolder = "cow"
        skinNames = arrayOf("cow.skel")
        idleAnimation = "walk/default"
        flipState = 2
        trackedState = true
        actorHeight = 120f
    }
}
