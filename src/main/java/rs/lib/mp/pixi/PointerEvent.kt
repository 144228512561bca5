package rs.lib.mp.pixi

/** A touch on the landscape: what happened and where, in stage (global) coordinates. */
open class PointerEvent(
    val action: Int,
    @get:JvmName("globalXValue") val globalX: Float,
    @get:JvmName("globalYValue") val globalY: Float,
) {
    /**
     * The JvmName renames move the property getters aside, so these getters can keep the
     * getGlobalX and getGlobalY names.
     */
    fun getGlobalX(): Float = globalX

    fun getGlobalY(): Float = globalY

    var consumed = false

    fun isDown(): Boolean = action == DOWN
    fun isMove(): Boolean = action == MOVE
    fun isUp(): Boolean = action == UP
    fun isCancel(): Boolean = action == CANCEL

    /** The pointer is held down (a touch that went down and has not lifted). */
    fun isPressed(): Boolean = action == DOWN || action == MOVE

    fun getGlobalPoint(): geom.Vector2 = geom.Vector2(globalX, globalY)

    override fun toString(): String = "PointerEvent, action=$action, x=$globalX, y=$globalY"

    companion object {
        /**
         * The action codes; PixiView turns any other Android action into CANCEL.
         */
        const val DOWN = 0
        const val UP = 1
        const val MOVE = 2
        const val CANCEL = 3
    }
}
