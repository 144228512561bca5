package arena

/**
 * A script's answer to an activity request: take it, refuse it, or leave it to the parent script.
 */
enum class ActivityResult {
    /**
     * Only ACCEPT lets the cow take up a scene in CowActor.canEnter().
     */
    ACCEPT,
    REJECT,
    PASS
}
