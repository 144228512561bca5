package arena

import scene.ArenaBaseComponent

/**
 * Base for components bound to one arena, which is fixed at construction.
 */
abstract class ArenaComponent(val arena: BaseArena) : ArenaBaseComponent() {
}
