package parts

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import scene.LandscapeBase
import wind.WindModel

/**
 * A water part of a landscape (the clip [path]): its wave sheets, built once it is attached
 * (buildSheets), set to the wind then and on every change of the wind (updateSheet for a sheet
 * that is set, updateExistingSheets after), and its reflection.
 */
open class LandscapePart(path: String, val parentPath: String?) : LandscapeBase(path) {
    private var spriteLayer = SpriteLayer.GROUND
    private var minZ = 0f
    private var maxZ = 0f
    /**
     * NaN until setReflectionZ is called. Test it with isNaN, since NaN compares equal to nothing.
     */
    private var reflectionZ = Float.NaN
    /**
     * The part's own model until setWind gives it another.
     */
    private var wind = WindModel()
    private val water = Water()
    /**
     * Wind changes do nothing until a sheet exists.
     */
    private val windListener: (WindModel) -> Unit = { if (water.getSheet() != null) updateExistingSheets() }

    /** Whether the part shows reflections. */
    var hasReflection = false

    /** Still water (ice, a calm): no waves whatever the wind. */
    var still = false

    fun setSpriteLayer(layer: SpriteLayer) {
        spriteLayer = layer
    }

    fun getSpriteLayer(): SpriteLayer = spriteLayer

    fun setZRange(min: Float, max: Float) {
        minZ = min
        maxZ = max
    }

    fun getMinZ(): Float = minZ

    fun getMaxZ(): Float = maxZ

    fun setReflectionZ(z: Float) {
        reflectionZ = z
    }

    fun getReflectionZ(): Float = reflectionZ

    /** View pixels per unit of the part's vector art. */
    fun getVectorScale(): Float = landscape?.view?.pixelRatio ?: 1f

    fun getWater(): Water = water

    fun getWind(): WindModel = wind

    /** The wind the waves follow: the scene's. */
    fun setWind(model: WindModel) {
        // The listener leaves the old model before the new one is taken, so the part never follows
        // two winds. While detached it is added only at attach.
        wind.changed.remove(windListener)
        wind = model
        if (isAttached) wind.changed.add(windListener)
    }

    fun isStill(): Boolean = still

    /** A sheet of the same texture and geometry for the reflection. */
    open fun createReflectionSheet(sheet: WaveSheet): WaveSheet = sheet.copy()

    protected open fun buildSheets() {
    }

    protected open fun updateSheet(msheet: WaveSheet) {
    }

    protected open fun updateExistingSheets() {
    }

    protected open fun attachReflection() {
    }

    /**
     * The order is: build the sheets, set the sheet to the current wind, attach the reflection,
     * then follow wind changes.
     */
    override fun attach() {
        buildSheets()
        water.getSheet()?.let { updateSheet(it) }
        attachReflection()
        wind.changed.add(windListener)
    }

    override fun detach() {
        // Detach undoes only the wind listener added in attach.
        wind.changed.remove(windListener)
    }

    /** The water surface: its image bounds, its wave sheet, the reflection sheets and the reflected clip. */
    class Water {
        /**
         * An empty rectangle until bounds are set.
         */
        private var imageBounds = Rectangle()
        private var sheet: WaveSheet? = null
        private var reflection: DisplayObject? = null
        val reflectionSheets = ArrayList<WaveSheet>()

        fun setImageBounds(bounds: Rectangle) {
            imageBounds = bounds
        }

        fun getImageBounds(): Rectangle = imageBounds

        fun setSheet(sheet: WaveSheet) {
            this.sheet = sheet
        }

        fun getSheet(): WaveSheet? = sheet

        fun addReflectionSheet(sheet: WaveSheet) {
            reflectionSheets.add(sheet)
        }

        fun setReflection(clip: DisplayObject) {
            reflection = clip
        }

        fun getReflection(): DisplayObject? = reflection
    }
}
