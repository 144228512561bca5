/*
 * Drives a WeatherPage shown on a 400x600 Screen against a local stub server: loading a location
 * fills title, status, condition and icons, and lays them out on the next rendered frame. Each
 * setUp points the server root at a freshly started stub and waits for the UI atlas to load before
 * building the page; tearDown clears the root. Later tests start MainActivity and check that the
 * launcher's page loads London, hands its rain to the village landscape, and that a tap on its
 * cancel button stops a load before the landscape's weather changes.
 */
package app.weather.screen

import activity.IdleActivity
import android.view.MotionEvent
import android.view.ViewGroup
import app.AppContext
import app.MainActivity
import domain.DefaultDomain
import fileio.BinaryFileLoader
import location.LocationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.core.thread.idleMainUntil
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.UiAtlas
import rs.lib.mp.ui.Label
import icons.WeatherIconsView
import stub.LocalServer
import village.VillageScene
import yo.lib.mp.model.YoModel
import kotlin.math.floor

@RunWith(RobolectricTestRunner::class)
class WeatherPageTest {
    private lateinit var renderer: PixiRenderer
    private lateinit var screen: Screen
    private val locationManager = LocationManager()
    private lateinit var page: WeatherPage

    @Before
    fun setUp() {
        // tearDown sets this back to null so no later test keeps using the stub.
        DefaultDomain.serverRoot = LocalServer.start()
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        renderer = PixiRenderer("test", AppContext.mainController())
        // A width of 400 puts the horizontal centre at 200, the value the layout checks below use.
        renderer.resize(400f, 600f)
        val atlas = UiAtlas(renderer, "ui/ui")
        atlas.start()
        // The atlas loads asynchronously; the page must not be built before it has finished.
        idleMainUntil { atlas.isFinished }
        IdleActivity.setInstance(IdleActivity(atlas))
        screen = Screen(renderer, UiTheme(1f))
        renderer.stage.addChild(screen)
        page = WeatherPage(screen, locationManager)
        screen.show(page)
    }

    @After
    fun tearDown() {
        DefaultDomain.serverRoot = null
    }

    // the page's own children: cancel button, progress bar, status, content (condition, icons), title
    private val status get() = page.children[2] as Label
    private val content get() = page.children[3] as DisplayObjectContainer
    private val condition get() = content.children[0] as Label
    private val title get() = page.children[4] as Label
    /**
     * Before any successful load the icons view may be missing, and getOrNull then yields null.
     */
    private val icons get() = content.children.getOrNull(1) as WeatherIconsView?

    private fun load(id: String) {
        page.loadLocation(id)
        // Any status other than "Loading..." means the load has ended, with success or an error.
        idleMainUntil { status.text != "Loading..." }
        // laid out on the next frame
        renderer.tick(16)
    }

    @Test
    fun loadsALocationAndShowsTitleStatusConditionAndIcons() {
        page.loadLocation("london")
        assertEquals("Loading...", status.text)
        // Layout happens on a rendered frame, so positions are only checked after this tick.
        idleMainUntil { status.text != "Loading..." }
        renderer.tick(16)

        assertEquals("london", locationManager.currentLocation)
        assertTrue(title.text.endsWith(" Weather"))
        assertEquals("", status.text)
        assertEquals(" +7°, Overcast, Rain", condition.text)
        assertTrue(condition.isVisible)
        val icons = checkNotNull(icons)
        assertTrue(icons.isVisible)
        // overcast and rain, 32 px icons 4 px apart
        assertEquals(68f, icons.width, 0f)
        // laid out on the next frame: status, condition, icons (scaled 1.4), title, top to bottom
        assertTrue(condition.y > status.y)
        // The icons sit 8 px under the condition's bottom edge, floored to a whole pixel.
        assertEquals(floor(condition.y + condition.height + 8f), icons.y, 0f)
        // Centred across 400 px at scale 1.4: 200 - 68 * 1.4 / 2 = 152.4, floored to 152.
        assertEquals(floor(200f - 68f * 1.4f / 2f), icons.x, 0f)
        assertTrue(title.y > icons.y + icons.height)
    }

    @Test
    fun aNaNTemperatureOrAnErrorHidesConditionAndIcons() {
        // This location has a NaN temperature, so nothing about its weather is shown.
        load("reykjavik")
        assertFalse(condition.isVisible)
        assertFalse(checkNotNull(icons).isVisible)

        // Visibility is worked out again on every load: London brings condition and icons back,
        // then Oslo hides them again.
        load("london")
        assertTrue(condition.isVisible)
        load("oslo")
        assertFalse(condition.isVisible)
        assertFalse(checkNotNull(icons).isVisible)

        // no such location: the server answers 404, the status tells the error and nothing shows
        load("nowhere")
        assertEquals("", condition.text)
        assertFalse(checkNotNull(icons).isVisible)
        assertTrue(status.text.isNotEmpty())
    }

    @Test
    fun cancelLoadingStopsTheLoadAndClearsTheStatus() {
        page.loadLocation("london")
        assertEquals("Loading...", status.text)
        // The status is cleared at once, not only when the load comes back.
        page.cancelLoading()
        assertEquals("", status.text)

        // About half a second of idling and sleeping, long enough for a load that was not stopped
        // to land and change the page.
        repeat(50) {
            idleMainUntil { true }
            Thread.sleep(10)
        }
        assertEquals(null, locationManager.currentLocation)
        assertEquals("", status.text)
        assertEquals("", condition.text)
    }

    @Test
    fun detailPageLaysOutItsCancelButtonAndProgressBar() {
        val detail = WeatherDetailPage(screen)
        screen.show(detail)
        // Laying out at once removes the need to render a frame before reading positions.
        detail.validate()
        val button = detail.cancelButton()
        // Centred horizontally, with its top at 300, half the 600 px screen height.
        assertEquals(floor(200f - button.width / 2f), button.x, 0f)
        assertEquals(300f, button.y, 0f)
        val bar = detail.progressBar()
        // The bar covers the middle half of the screen width and sits 8 px below the button.
        assertEquals(100f, bar.x, 0f)
        assertEquals(300f + button.height + 8f, bar.y, 0f)
        assertEquals(200f, bar.width, 0f)
        assertEquals(8f, bar.height, 0f)
    }

    @Test
    fun theLauncherShowsTheWeatherPageAndLoadsItsLocation() {
        // setup() takes the activity through create, start and resume, as a launch would.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = activity.weatherPage
        assertTrue(page.isOnStage)
        // The launcher's page works through the shared YoModel location manager, not a test-owned
        // one.
        idleMainUntil { YoModel.locationManager.currentLocation == "london" }
        // Two children in the content container means condition and icons both exist after the
        // load.
        assertTrue((page.children[3] as DisplayObjectContainer).children.size == 2)
    }

    @Test
    fun theLauncherHandsTheLoadedWeatherToTheLandscape() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val village = activity.landscape.parts.single() as VillageScene
        // London's weather: rain
        idleMainUntil { village.villageArena.soundLoops.isPlaying("rain") }
        assertTrue(activity.landscape.view.model.weather.isRaining())
    }

    @Test
    fun theLaunchersCancelShowsWhileALoadRunsAndATapStopsIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = activity.weatherPage
        val button = page.cancelButton()
        // Waits for the launcher's first load to end, when both controls are hidden.
        idleMainUntil { !button.isVisible && !page.progressBar().isVisible }
        // Oslo has no rain: the landscape keeps London's rain unless that load ends
        page.loadLocation("oslo")
        // A frame is needed for the controls' visibility to update.
        activity.landscape.context.renderer.tick(16)
        assertTrue(button.isVisible && page.progressBar().isVisible)
        // A press one pixel inside the button's top-left corner, in the page's own coordinates.
        val touch = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, button.x + 1f, button.y + 1f, 0)
        // The touch goes to the first child of the activity's content view, which passes it to the
        // page.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).dispatchTouchEvent(touch)
        assertFalse(button.isVisible || page.progressBar().isVisible)
        // After the wait, rain still playing shows the cancelled Oslo load never replaced London's
        // weather.
        repeat(50) {
            idleMainUntil { true }
            Thread.sleep(10)
        }
        assertTrue(activity.landscape.view.model.weather.isRaining())
    }
}
