package rs.lib.mp.pixi

/** A display object that renders something of its own before its children are drawn. */
interface Renderable {
    fun render(renderer: PixiRenderer)
}
