package place

import arena.LandscapeLevel

/** The village's places under the name the cart script gives them. */
object Place {
    /**
     * Refers to LandscapeLevel.Location itself, so both names reach the same value.
     */
    val Location = LandscapeLevel.Location
}
