package app.grandma

typealias GrandmaYogaScript = GrandmaYogaScene

/** Sitting on the bench is how grandma poses for the artist's portrait. */
typealias PortraitScript = GrandmaBenchScript

/** Grandma's script that runs the roles added to it and ends when they are done. */
class GrandmaSceneScript : GrandmaScript("grandma_scene") {
    override fun loop() {
        complete()
    }
}
