package creature

/** A script of an animal actor with a start and a stop hook. */
open class ActorScript(id: String) : ScriptBase(id) {
    fun getSpineActor(): AnimalActor = creature

    /** Called when the script ends, finished or cancelled. */
    open fun onStop() {
    }

    override fun doFinish() {
        super.doFinish()
        // Runs after the base finish, so onStop sees a script that has already ended.
        onStop()
    }
}
