package app

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import fileio.BinaryFileLoader
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.PixiView
import sound.SoundPlayer

/** The launcher Activity: shows the landscape, drawn by the renderer on each frame. */
class MainActivity : AppCompatActivity() {
    lateinit var landscape: Landscape

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BinaryFileLoader.context = applicationContext
        val renderer = PixiRenderer("main", AppContext.mainController())
        val view = LandscapeView(LandscapeContext(renderer, SoundPlayer(this)))
        renderer.stage.addChild(view)
        landscape = Landscape(view)
        setContentView(PixiView(this, renderer))
        Log.i(VillageApp.TAG, "main activity created")
    }
}
