package app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.locale.LocalizedStrings
import activity.IdleActivity
import app.settings.AppSettingsActivity
import app.weather.screen.Screen
import app.weather.screen.UiTheme
import app.weather.screen.WeatherPage
import features.FeatureFlags
import fileio.BinaryFileLoader
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.PixiView
import rs.lib.mp.pixi.UiAtlas
import sound.SoundPlayer
import village.VillageInfo
import village.VillageScene
import yo.lib.mp.model.YoModel

/** The launcher Activity: shows the landscape, drawn by the renderer on each frame. */
class MainActivity : AppCompatActivity() {
    lateinit var landscape: Landscape
    lateinit var weatherPage: WeatherPage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, before anything later in onCreate loads files.
        BinaryFileLoader.context = applicationContext
        val renderer = PixiRenderer("main", AppContext.mainController())
        // the window's size from the start, as its view is laid out later: the village's actors
        // start their life within the view
        resources.displayMetrics.let { renderer.resize(it.widthPixels.toFloat(), it.heightPixels.toFloat()) }
        val view = LandscapeView(LandscapeContext(renderer, SoundPlayer(this)))
        renderer.stage.addChild(view)
        landscape = Landscape(view)
        // the village: its scene, which holds the arena and its actors
        landscape.info = VillageInfo.load()
        val village = VillageScene()
        landscape.addPart(village)
        // the weather page over the landscape, with the UI atlas of its icons
        val uiAtlas = UiAtlas(renderer, "ui/ui")
        // Started before the host that hands it out is set, and before the weather page is built.
        uiAtlas.start()
        // From here on IdleActivity.instance() succeeds. It is set before the screen and page are
        // built.
        IdleActivity.setInstance(IdleActivity(uiAtlas))
        val screen = Screen(renderer, UiTheme(FeatureFlags.dpScale()))
        renderer.stage.addChild(screen)
        weatherPage = WeatherPage(screen, YoModel.locationManager)
        screen.show(weatherPage)
        // the loaded weather is the landscape's too: it rains there when it rains at the location
        weatherPage.loadLocation(START_LOCATION, view.model.weather::setWeather)
        val pixiView = PixiView(this, renderer)
        // touches reach the weather page's Cancel, then the arena's actors (the door, the horse ...)
        pixiView.onPointer.listen {
            // Every pointer event reaches both: the weather page first, then the arena's actors.
            weatherPage.dispatchMotion(it)
            village.villageArena.content.dispatchMotion(it)
        }
        // Set last, once the renderer's stage holds everything it draws.
        setContentView(pixiView)
        Log.i(VillageApp.TAG, "main activity created")
    }

    override fun onResume() {
        super.onResume()
        // After super, so the Activity is resumed when the landscape appears.
        landscape.appear()
    }

    /** The landscape keeps the time it was left, so that its actors restart after a long absence. */
    override fun onPause() {
        // Before super, so the landscape stops while the Activity is still resumed.
        landscape.disappear()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, LocalizedStrings.getString("Options"))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items are left to the default handling.
        if (item.itemId != MENU_SETTINGS) return super.onOptionsItemSelected(item)
        startActivity(Intent(this, AppSettingsActivity::class.java))
        return true
    }

    private companion object {
        /**
         * Only needs to differ from the ids of other items in this menu.
         */
        const val MENU_SETTINGS = 1
        const val START_LOCATION = "london"
    }
}
