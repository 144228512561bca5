/*
 * Mutable pair of float coordinates, copied field by field with set.
 */
package rs.lib.mp.pixi

class Point2 {
    @JvmField
    var x:Float
    @JvmField
    var y:Float
    constructor(x:Float = 0f, y:Float = 0f) {
        this.x = x
        this.y = y
    }
    fun set(ob:Point2) {
        this.x = ob.x
        this.y = ob.y
    }
}
