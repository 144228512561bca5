package village.cat

/** The puss-in-boots scene as the arena starts it: [Play] is its target, by the side the cat comes from. */
object CatBootsScene {
    typealias Play = CatInBootsScript.CatInBootsItem
}
