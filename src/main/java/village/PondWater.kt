/*
 * Configures an animated pond-water landscape part. buildSheets scales the fixed 330×40 bounds and
 * the sheet geometry by the vector scale, then installs a WaveSheet plus, when hasReflection is
 * set, a reflection sheet. On each update the wave amplitude comes from a wind-speed table and the
 * speed factor from mapRange over wind speed. attachReflection links a sibling named
 * "topReflection" when one exists.
 */
package village

import host.AppHolder
import kotlin.math.abs
import parts.LandscapePart
import parts.SpriteLayer
import parts.WaveSheet
import rs.lib.mp.pixi.Rectangle
import tables.WaveSample
import tables.WaveTable
import util.mapRange

/**
 * Pond water landscape part with wave animation.
 * Uses a [WaveSheet] for the waves and, when enabled, a reflection sheet.
 */
class PondWater : LandscapePart("pond_water/water_part", null) {

    companion object {
        /** Bounds of the water part image before scaling. */
        private val bounds = rs.lib.mp.pixi.Rectangle(0f, 0f, 330f, 40f)
    }

    private val waveTable = WaveTable(arrayOf(
        WaveSample(0f, 0.002f),
        WaveSample(10f, 0.004f),
        WaveSample(15f, 0.001f)
    ))

    init {
        setSpriteLayer(SpriteLayer.WATER)
    }

    override fun buildSheets() {
        val scale = getVectorScale()
        // With scale 2, the 330×40 bounds become 660×80.
        val imageBounds = Rectangle(bounds.x * scale, bounds.y * scale, bounds.width * scale, bounds.height * scale)
        getWater().setImageBounds(imageBounds)

        val minZ = 1040f
        val maxZ = 1140f
        setZRange(minZ, maxZ)

        val texture = AppHolder.getInstance().getAssets().getLandscapeAssets().getWaterTexture()
        val sheet = WaveSheet(texture)
        getWater().setSheet(sheet)
        // geometry
        sheet.setStepSize(5f * scale)
        sheet.period = 1800L
        sheet.waveLength = 120f

        sheet.setRippleLength(120f)
        sheet.setHeight(210f * scale)
        // 165 is half the 330 width, so the sheet's x sits at the middle of the scaled part.
        sheet.x = 165f * scale
        sheet.setWidth(330f * scale)
        sheet.setDistance(300f)
        sheet.setBaseZ(920f)

        if (hasReflection) {
            val refl = createReflectionSheet(sheet)
            refl.setWidth(40f * scale)
            refl.setBaseZ(920f)
            refl.waveLength = 20f
            getWater().addReflectionSheet(refl)
        }
    }

    private fun calcWaveHeight(): Float {
        val x = getWind().getSpeed()
        // Still water gives zero amplitude whatever the wind. Otherwise the table is read at the
        // absolute speed, so wind from either direction gives the same waves.
        if (isStill()) return 0f;
        return waveTable.valueAt(abs(x)) * 0.03f
    }

    private fun calcSpeedFactor(): Float =
        mapRange(getWind().getSpeed(), 0f, 20f, 0.4f, 0.7f)

    override fun updateSheet(msheet: WaveSheet) {
        // updateSheet scales the table height by 2.5, while updateExistingSheets applies it as is.
        val height = calcWaveHeight() * 2.5f
        val speedFactor = calcSpeedFactor()
        msheet.setAmplitude(height)
        msheet.setSpeed(speedFactor)
    }

    override fun updateExistingSheets() {
        val sheet = checkNotNull(getWater().getSheet())
        val height = calcWaveHeight()
        val speedFactor = calcSpeedFactor()
        sheet.setAmplitude(height)
        sheet.setSpeed(speedFactor)
    }

    override fun attachReflection() {
        super.attachReflection()

        val actor = checkNotNull(content)
        val reflection = actor.requireParent().getChildByNameOrNull("topReflection")
        // Without a "topReflection" sibling, neither the reflection nor its z is set.
        if (reflection != null) {
            getWater().setReflection(reflection)
            setReflectionZ(1140f)
        }
    }
}
