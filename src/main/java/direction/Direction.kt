package direction

/** The sides and facings under the package name the cart script imports. */
typealias Direction = geom.Direction

/** The other side of a direction code. */
fun Int.opposite(): Int = geom.Direction.opposite(this)

/** -1 for left, 1 for right, 0 otherwise. */
fun Int.toSign(): Float = geom.Direction.toSign(this)
