package village

import spine.actor.SpineActor

/** The prop a season's tableau places beside its actors: the UFO over the flying cow. */
class PropController(private val arena: VillageArena) {
    val actor: SpineActor
        get() = arena.ufo
}
