/*
 * Lays out a page lazily: setSize() and invalidate() only mark it dirty, and each frame update
 * calls validate(), which runs layoutChildren() only while the page is marked dirty. Screen sizes
 * a page and calls onShow() when it shows it, and calls onHide() when another page replaces it.
 */
package app.weather.screen

import rs.core.task.Task
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.ui.Label

/**
 * A page of the screen: a message, a cancel button and a progress bar, with the page's own
 * content. invalidate() asks for layoutChildren() on the next frame (or validate()).
 */
abstract class BaseScreen(private val screen: Screen) : DisplayObjectContainer() {
    var width = 0f
        private set
    var height = 0f
        private set
    var isInteractive = false
    var message = ""
        private set
    private val cancelButton = Label("cancel")
    private val progressBar = ProgressBar()
    /**
     * Starts true, so the first frame lays out even before any setSize().
     */
    private var isInvalid = true

    init {
        cancelButton.text = "Cancel"
        addChild(cancelButton)
        addChild(progressBar)
        isFrameUpdateEnabled = true
    }

    override fun requireStage(): Screen {
        return screen
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
        invalidate()
    }

    fun setMessage(text: String) {
        message = text
    }

    fun cancelButton(): Label {
        return cancelButton
    }

    fun progressBar(): ProgressBar {
        return progressBar
    }

    fun invalidate() {
        isInvalid = true
    }

    fun validate() {
        if (!isInvalid) return
        // Cleared before layoutChildren(), so an invalidate() made during layout marks the page
        // again for the next frame.
        isInvalid = false
        layoutChildren()
    }

    open fun onShow() {
    }

    open fun onHide() {
    }

    open fun onLocationChanged(oldTask: Task, newTask: Task) {
    }

    protected abstract fun layoutChildren()

    override fun doFrameUpdate() {
        validate()
    }
}
