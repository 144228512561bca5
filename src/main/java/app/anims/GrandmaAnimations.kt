package app.anims

/** Grandma's hand-carry walk clips: [animNames] 0 walks with the hand item, 1 turns with it. */
object GrandmaAnimations {
    /**
     * Read by index, so the order of these two must stay.
     */
    val animNames = arrayOf("tracks/hand/walk/hand_carry", "tracks/hand/turn/hand_carry")
}
