package village.cat

import arena.ArenaTarget
import arena.LandscapeLevel

/** The backyard door the cat slips out through. */
object CatBackyardDoor {
    /** World x of the door in the backyard. */
    private const val DOOR_X = 0f

    /** The door in the backyard, which the cat walks up to heading [direction]. */
    class Target(direction: Int) : ArenaTarget() {
        /**
         * Level and x are fixed. Only the heading comes from the caller.
         */
        init {
            levelId = LandscapeLevel.Kind.BACKYARD
            fixedX = DOOR_X
            this.direction = direction
            autoResolve = true
        }
    }
}
