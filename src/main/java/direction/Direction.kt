package direction

/** The sides and facings under the package name the cart script imports. */
typealias Direction = geom.Direction
