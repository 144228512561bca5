package door

/** The clips a villager plays going through the house door. */
object HomeDoorAnims {
    /** 0: the plain way out; 1: out with the pan in hand. */
    fun exitAnimations(): Array<String> = arrayOf("home_out/home_out", "door_open/pan")

    /**
     * One way in; each call returns a new array.
     */
    fun enterAnimations(): Array<String> = arrayOf("home_in/home_in")
}
