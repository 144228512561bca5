package ufo

/**
 * An abduction of the actor running it, for the quest [questId]: the UFO comes down over it, the
 * actor plays [setAnimationName]'s animation (lifted up and let down) and the UFO leaves.
 */
class UfoScript(private val questId: String) : UfoSceneScript(questId) {
    private var animationName = "ufo/default"

    fun setAnimationName(name: String) {
        animationName = name
    }

    override fun onStart() {
        super.onStart()
        val ufo = findUfo()
        // Marks the UFO as called, so isActive is true before it shows.
        ufo.setQuestId(questId)
        val scene = object : ArenaActor(ufo, arenaActor) {
            override fun setupUfoScript(s: arena.ScriptArenaActor) {
                val u = s as UfoActivity
                // The two blank Actions meet first, so the UFO's animation and the actor's start
                // together.
                u.addAction(action.Action())
                u.addAnimation("$fullAnimationName/default")
            }

            override fun setupCatScript(s: arena.ScriptArenaActor) {
                val a = s as UfoSceneScript
                a.addAction(action.Action())
                a.addAnimation(animationName)
                // Only the actor's side ends this script, after its animation. The UFO ends on its
                // own side.
                a.addCallback { finish() }
            }
        }
        scene.start(this)
    }
}
