package app.weather.screen

import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Stage

/**
 * The stage of the app's UI screens, over the landscape: it shows one page at a time, as large as
 * the renderer. The stage is expanded when its pages have the whole window.
 */
class Screen(renderer: PixiRenderer, private val theme: UiTheme) : Stage(renderer) {
    var page: BaseScreen? = null
        private set
    /**
     * Starts expanded, so the first page is laid out for the whole window.
     */
    private var expanded = true

    init {
        // Only the shown page follows the renderer's size; a page is sized again when it is shown.
        renderer.onResize.add { _: PixiRenderer -> page?.setSize(renderer.width, renderer.height) }
    }

    override fun requireStage(): Screen {
        return this
    }

    fun renderer(): PixiRenderer {
        return getRenderer()
    }

    fun uiTheme(): UiTheme {
        return theme
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    fun setExpanded(expanded: Boolean) {
        // No change, no layout.
        if (this.expanded == expanded) return
        this.expanded = expanded
        page?.invalidate()
    }

    fun show(page: BaseScreen) {
        val old = this.page
        // Showing the current page again does nothing: neither onHide() nor onShow() runs.
        if (old === page) return
        if (old != null) {
            old.onHide()
            removeChild(old)
        }
        this.page = page
        // Added and sized before onShow(), so the page knows its size there.
        addChild(page)
        val renderer = renderer()
        page.setSize(renderer.width, renderer.height)
        page.onShow()
    }
}
