package app.grandma

/** Grandma's script that runs the roles added to it and ends when they are done. */
class GrandmaSceneScript : GrandmaScript("grandma_scene") {
    /**
     * It asks to complete on every loop and does no work of its own.
     */
    override fun loop() {
        complete()
    }
}
