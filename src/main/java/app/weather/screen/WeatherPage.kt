/*
 * Shows a weather load in progress and its result: a status line, condition text with weather
 * icons, a title, and a Cancel button above a progress bar. A WeatherLoader fetches the data, and
 * a WaitScreen built on it supplies the weather and night flag that get drawn. While shown, loader
 * status changes refresh the status line and the Cancel and bar visibility, and WaitScreen changes
 * refresh the conditions. Each refresh invalidates the page so layoutChildren restacks the parts.
 */
package app.weather.screen

import activity.IdleActivity
import app.locale.LocalizedStrings
import format.WeatherFormatter
import icons.WeatherIconsView
import rs.lib.mp.ui.Label
import label.LabelFactory
import location.LocationManager
import location.Weather
import location.WeatherLoader
import features.FeatureFlags
import progress.WaitScreen
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.task.Task
import rs.lib.mp.pixi.AtlasUtils
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent
import kotlin.math.floor
import kotlin.math.max

class WeatherPage(screen: Screen, locationManager: LocationManager) :
    BaseScreen(screen) {
    private var loader: WeatherLoader
    private var waitScreen: WaitScreen
    private val dataListener: EventListener<Event>
    /**
     * Kept in a field so onHide removes the same lambda instance that onShow added.
     */
    private val dataHandler: (Event) -> Unit
    private var defaultText = ""
    private var statusLabel: Label
    private var titleLabel: Label
    private var contentGroup: DisplayObjectContainer
    private var conditionLabel: Label
    private var weatherIcons: WeatherIconsView? = null

    /**
     * Listeners are attached on every show and removed in onHide, and keeping these paired stops
     * repeated shows from stacking duplicates. The two updates then match the view to what the
     * loader already holds.
     */
    override fun onShow() {
        invalidate()
        waitScreen.setEnabled(true)
        waitScreen.onChange.addListener(dataListener)
        loader.onStatusChange.add(dataHandler)
        updateStatusText()
        updateWeatherInfo()
    }

    override fun onHide() {
        waitScreen.onChange.removeListener(dataListener)
        loader.onStatusChange.remove(dataHandler)
        waitScreen.setEnabled(false)
    }

    override fun onLocationChanged(oldTask: Task, newTask: Task) {
        invalidate()
    }

    override fun doDispose() {
        waitScreen.dispose()
        loader.dispose()
        super.doDispose()
    }

    fun cancelLoading() {
        loader.cancel()
    }

    /** A touch down on the shown Cancel cancels the load; the touch is consumed. */
    fun dispatchMotion(e: PointerEvent) {
        val button = cancelButton()
        val p = button.globalToLocal(e.getGlobalPoint())
        // Ignores anything but a press inside the visible button's bounds, with both edges
        // inclusive in the button's local coordinates; ignored events stay unconsumed.
        if (!e.isDown() || !button.isVisible || p.x !in 0f..button.width || p.y !in 0f..button.height) return
        e.consumed = true
        cancelLoading()
    }

    /** Loads the location's weather; once loaded, it is also handed to [onLoaded]. */
    fun loadLocation(id: String, onLoaded: (Weather) -> Unit = {}) {
        // The callback refreshes both texts first, and onLoaded is skipped when the loader has no
        // result.
        loader.load(id) {
            updateStatusText()
            updateWeatherInfo()
            loader.result()?.let(onLoaded)
        }
    }

    private fun updateWeatherInfo() {
        val weather = loader.result()
        // With no result the condition text is emptied rather than only hidden, because
        // layoutChildren reserves the conditions row whenever the text is non-empty.
        if (weather == null) {
            conditionLabel.text = ""
            weatherIcons?.setVisible(false)
            invalidate()
            return
        }
        // The condition is drawn only when the WaitScreen's weather has a real temperature and no
        // error; a NaN temperature hides both the label and the icons.
        val showCondition = !waitScreen.weather.temperature.value().isNaN() && !waitScreen.weather.hasError()
        conditionLabel.setVisible(showCondition)
        if (showCondition) {
            val cc = " " + WeatherFormatter.format(waitScreen.weather, false, false)
            conditionLabel.text = cc
        }
        var weatherIcons = weatherIcons
        if (weatherIcons == null) {
            // Large icon textures come from the shared UI atlas. The view joins contentGroup, so
            // it hides with that group in compact mode.
            val textures = AtlasUtils.getTextures(IdleActivity.instance().uiAtlas(), "weather_icons_large")
            weatherIcons = WeatherIconsView(textures)
            this.weatherIcons = weatherIcons
            contentGroup.addChild(weatherIcons)
        }
        weatherIcons.setVisible(showCondition)
        if (showCondition) {
            val wait = waitScreen
            weatherIcons.showWeather(wait.weather, wait.isNight())
        }
        invalidate()
    }

    private fun updateStatusText() {
        // Cancel and the bar show only while a load runs.
        cancelButton().isVisible = loader.isLoading()
        progressBar().isVisible = loader.isLoading()
        val currentStatus = loader.currentStatus()
        if (currentStatus == null) {
            statusLabel.text = LocalizedStrings.getString(defaultText)
            return
        }
        val text = currentStatus.message()
        // A cancelled load blanks the status line instead of showing its last message.
        val status =
            if (loader.isCancelled()) "" else text
        statusLabel.text = status
    }

    override fun layoutChildren() {
        val stage = requireStage()
        val scale = stage.uiTheme().dpScale()
        val top = 8 * scale
        val statusText = statusLabel
        statusText.x = floor(width / 2 - statusText.width / 2)
        // Puts the status line above the page centre, but no closer than one spacing unit to the
        // top. For example, scale 2, height 800 and a label height of 40 give max(16,
        // 400-40-16-128) = 216.
        var y = max(top, height / 2 - statusText.height - top - 64 * scale)
        statusText.y = floor(y)
        y += statusText.height
        val contentGroup: DisplayObjectContainer = contentGroup
        var visible = true
        // In compact mode the conditions and icons show only while the stage is expanded, and
        // hidden content adds no height.
        if (FeatureFlags.isCompact()) {
            if (!stage.isExpanded()) visible = false
        }
        contentGroup.isVisible = visible
        if (contentGroup.isVisible) {
            val conditions = conditionLabel
            if (conditions.text != "") {
                conditions.x = floor(width / 2 - conditions.width / 2)
                y += top
                conditions.y = floor(y)
                y += conditions.height
            }
            val icons = weatherIcons
            if (icons != null && icons.isVisible) {
                y += top
                // Icons are drawn at 1.4×, so centring and the y advance use the scaled size: a
                // view 100 wide is placed at width/2 - 70.
                val iconsScale = 1.4f
                icons.x = floor(width / 2 - icons.width * iconsScale / 2)
                icons.y = floor(y)
                icons.scaleX = iconsScale
                icons.scaleY = iconsScale
                icons.setAlpha(0.8f)
                y += icons.height * iconsScale
            }
        }
        y += top
        titleLabel.x = floor(width / 2 - titleLabel.width / 2)
        titleLabel.y = y
        val barWidth = width / 2f
        // The bar sits 15 dp above the bottom and is one spacing unit tall. The Cancel button goes
        // one spacing unit above the bar, whatever height the stacked content takes.
        val barHeight = height - 15 * scale
        val progressBar = progressBar()
        progressBar.x = width / 4f
        progressBar.y = barHeight
        progressBar.setSize(barWidth, top)
        val cancelButton = cancelButton()
        y = barHeight - cancelButton.height - top
        cancelButton.x = floor(width / 2 - cancelButton.width / 2)
        cancelButton.y = floor(y)
    }

    private fun onWeatherChanged() {
        updateWeatherInfo()
    }

    init {
        loader = WeatherLoader(locationManager, "progressWaitPage")
        waitScreen = WaitScreen(loader, "WaitScreen")
        val fontStyle = screen.requireStage().uiTheme().fontStyles()
        val stageRenderer = screen.requireStage().renderer()
        statusLabel = LabelFactory.createWrapped(stageRenderer, fontStyle.medium())
        statusLabel.setMaxWidth(FeatureFlags.dpScale() * 250)
        addChild(statusLabel)
        contentGroup = DisplayObjectContainer()
        addChild(contentGroup)
        conditionLabel = LabelFactory.create(fontStyle.large())
        conditionLabel.text = "?"
        contentGroup.addChild(conditionLabel)
        titleLabel = LabelFactory.create(fontStyle.medium())
        titleLabel.text = LocalizedStrings.getString("YoWindow Weather")
        titleLabel.setAlpha(0.7f)
        addChild(titleLabel)
        isInteractive = true
        setMessage(LocalizedStrings.getString("Loading") + "...")
        // WaitScreen changes redraw the conditions and loader status changes redraw the status
        // line; both are registered only in onShow.
        dataListener = object : EventListener<Event> {
            override fun onEvent(value: Event) {
                onWeatherChanged()
            }
        }
        dataHandler = { _: Event ->
            updateStatusText()
        }
    }
}
