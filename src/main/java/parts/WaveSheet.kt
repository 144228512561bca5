package parts

import rs.lib.mp.pixi.PixiTexture

/**
 * A sheet of water waves over [texture]: its geometry (step, ripple and wave length, height,
 * width, x, distance and base depth), and how high (amplitude) and fast (speed) its waves run;
 * period is the time of one wave in ms.
 */
class WaveSheet(val texture: PixiTexture) {
    /**
     * The period is in ms and defaults to one wave per second.
     */
    var period = 1000L
    var waveLength = 100f
    var x = 0f
    /**
     * Step size and speed default to 1, and the other fields to 0.
     */
    private var stepSize = 1f
    private var rippleLength = 0f
    private var height = 0f
    private var width = 0f
    private var distance = 0f
    private var baseZ = 0f
    private var amplitude = 0f
    private var speed = 1f

    fun setStepSize(value: Float) { stepSize = value }
    fun setRippleLength(value: Float) { rippleLength = value }
    fun setHeight(value: Float) { height = value }
    fun setWidth(value: Float) { width = value }
    fun setDistance(value: Float) { distance = value }
    fun setBaseZ(value: Float) { baseZ = value }
    fun setAmplitude(value: Float) { amplitude = value }
    fun setSpeed(value: Float) { speed = value }

    fun getStepSize(): Float = stepSize
    fun getHeight(): Float = height
    fun getWidth(): Float = width
    fun getBaseZ(): Float = baseZ
    fun getAmplitude(): Float = amplitude
    fun getSpeed(): Float = speed

    /** A sheet of the same texture and geometry. */
    fun copy(): WaveSheet = WaveSheet(texture).also {
        it.period = period
        it.waveLength = waveLength
        it.x = x
        it.stepSize = stepSize
        it.rippleLength = rippleLength
        it.height = height
        it.width = width
        it.distance = distance
        it.baseZ = baseZ
    }
}
