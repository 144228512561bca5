package core

typealias AppContext = app.AppContext

typealias Direction = geom.Direction

/** How fast the village's time runs against the clock. */
object GameSpeed {
    val factor: Float get() = app.BuildConfig.timeSpeed
}
