package direction

/** The other side of a direction code. */
fun Int.opposite(): Int = geom.Direction.opposite(this)

/** -1 for left, 1 for right, 0 otherwise. */
fun Int.toSign(): Float = geom.Direction.toSign(this)
