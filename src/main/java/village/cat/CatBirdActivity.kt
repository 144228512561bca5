package village.cat

/** The cat goes up the tree after a bird: the tree scene, facing right. */
class CatBirdActivity : CatActorBase("CatBird") {
    override fun playSequence() {
        // 2 is the facing-right direction. It is set before the tree script starts.
        cat.direction = 2
        addScript(CatOnTreeScript())
    }
}
