package dragon

import arena.BaseArena
import critter.CreatureActor

/** The dragon (skin "dragon") or Zmey Gorynych (skin "zmey"), seen on its special events. */
class DragonActor(arena: BaseArena) : CreatureActor(arena, "dragon") {
    init {
        // The plain dragon until [setSkin] changes the skin.
        skinName = "dragon"
    }

    fun setSkin(skin: String) {
        skinName = skin
    }
}
