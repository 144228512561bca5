/*
 * Lets the user pan and crop the landscape on the GL screen. doGlStart shows an instruction label,
 * switches the view source to manifest, enables panning and subscribes to pan and transform
 * changes. doGlFinish removes both listeners, disables panning, hides the label and switches the
 * source back to info. The label hides while panning, and the top and bottom bars hide while
 * transforming. Finishing the page asks the host to save.
 */
package yo.lib.mp.window.edit

import app.locale.LocalizedStrings.getString as translate

class PanPage() : GlPage(translate("Pan and Crop")) {

    private fun onPanStateChange(event: Any?) {
        updateMessageLabelVisibility()
    }

    private fun updateMessageLabelVisibility() {
        // The label is visible only when no pan is in progress.
        host.messageLabel.visible = !landscapeNest.panController.isPanning
    }

    override fun doLayout() {
    }

    override fun doFinish() {
        super.doFinish()
        // The save is requested after the GL page's own finish work.
        host.requestSave()
    }

    private fun onLandscapeTransformingChange(event: Any?) {
        updateControlsVisibility()
    }

    override fun doGlStart() {
        super.doGlStart()
        host.messageLabel.visible = true
        host.messageLabel.textView.setText("""
        ${translate("Arrange the landscape on the screen")}
        ${translate("Zoom with your fingers")}
        """.trimIndent())

        screen.update()
        // The nest is made non-interactive while pan mode is on; doGlFinish turns interaction back
        // on.
        landscapeNest.setInteractive(false)
        landscapeNest.setViewSource("manifest")
        val panController = landscapeNest.panController
        panController.enablePan(true)
        panController.onPanStateChange.add(this::onPanStateChange)
        panController.onTransformingChange.add(this::onLandscapeTransformingChange)
        updateMessageLabelVisibility()
        updateControlsVisibility()
    }

    private fun updateControlsVisibility() {
        screen.topBar.visible = !landscapeNest.panController.isTransforming
        screen.bottomBar.visible = !landscapeNest.panController.isTransforming
    }

    override fun doGlFinish() {
        val panController = landscapeNest.panController
        // Removal works because Kotlin bound references to the same function on the same receiver
        // compare equal.
        panController.onPanStateChange.remove(this::onPanStateChange)
        panController.onTransformingChange.remove(this::onLandscapeTransformingChange)
        panController.enablePan(false)
        host.messageLabel.visible = false
        landscapeNest.setInteractive(true)
        landscapeNest.setViewSource("info")
    }

}
