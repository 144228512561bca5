package yo.lib.mp.window.edit

/**
 * A wizard page drawn over the landscape: its start and finish run on the GL thread.
 */
abstract class GlPage(val title: String) : Page() {
    val screen: EditScreen
        get() = host.screen
    val landscapeNest: LandscapeNest
        get() = host.landscapeNest

    /**
     * Posted to the GL thread, so GL work belongs in doGlStart and doGlFinish, not in overrides of
     * these.
     */
    override fun doStart() {
        glThreadController.runOnThread { doGlStart() }
    }

    override fun doFinish() {
        glThreadController.runOnThread { doGlFinish() }
    }

    open fun doGlStart() {
    }

    open fun doGlFinish() {
    }

    open fun doLayout() {
    }
}
