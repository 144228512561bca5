package actions

object ItemActions {
    /** Puts the actor's slots back to their setup attachments, so no item of an earlier activity shows. */
    class ItemAction : action.Action() {
        override fun start() {
            // Spine's setToSetupPose resets bones as well as slots.
            script.getSpineObject().skeleton.setToSetupPose()
            complete()
        }
    }
}
