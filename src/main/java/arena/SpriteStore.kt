package arena

import rs.lib.mp.pixi.DisplayObject

/**
 * The arena's named scene sprites (benches, props), which scripts look up to walk to them.
 */
class SpriteStore {
    private val sprites = LinkedHashMap<String, DisplayObject>()

    fun add(sprite: DisplayObject) {
        // A sprite whose name is already stored replaces the earlier one.
        sprites[sprite.name] = sprite
    }

    fun get(name: String): DisplayObject? = sprites[name]

    /** The x of the sprite named [name]. */
    fun getX(name: String): Float {
        // An unknown name throws IllegalStateException instead of giving a default x.
        return checkNotNull(sprites[name]) { "No sprite name=$name" }.x
    }
}
