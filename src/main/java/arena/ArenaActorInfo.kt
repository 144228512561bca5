package arena

/**
 * What the arena knows of one of its actors.
 */
open class ArenaActorInfo
