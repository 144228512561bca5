/*
 * A lantern hung inside a House, made of a swinging Stick built on its clip in attach plus on/off
 * clips that follow the context lights. The stick angle is the negated house tilt, refreshed
 * through refreshStick when the wind changes. The lights are re-read only on frames that report
 * movement or rotation. The parent must be a House, and attach must run before refreshStick or
 * detach.
 */
package app.house

import physics.Stick
import random.RandomSource
import frame.FrameUpdate
import scene.LandscapeBase
import rs.core.severe
import parts.BodyActor
import rs.lib.mp.pixi.DisplayObject

class Lantern(path: String) : LandscapeBase(path) {
    /**
     * Set in attach. Because it is lateinit, reading it before attach throws.
     */
    private lateinit var stick: Stick

    private fun updateStick() {
        val tilt = (parent as House).angle
        // For example, a house tilt of 5 gives a stick angle of −5.
        stick.setAngle(-tilt)
    }

    private fun updateLight() {
        // Without a clip the lantern logs an error and leaves its clips unchanged.
        if (mc == null) {
            severe("Lantern.updateLight(), mc missing")
            return
        }
        val light = context.lights.isOn()
        val onMc = container.getChildByName("on_mc")
        val offMc = container.getChildByName("off_mc")
        val scale = 0.4f
        if (light) {
            onMc.visible = true
            offMc.visible = false
            // 1000 × 0.4 = 400, which placeStaticSprite turns into a scale of 0.4.
            placeSprite(onMc, 1000 * scale, "light")
        } else {
            onMc.visible = false
            offMc.visible = true
            placeStaticSprite(offMc, 1000 * scale)
        }
    }

    init {
        addChild(BodyActor("body_mc", 1000 * 0.4f))
    }

    override fun attach() {
        stick = Stick(mc)
        // The length is random, from 5.6 (0.7 × 8) up to 8, and is drawn anew on each attach.
        stick.setLength((RandomSource.instance.nextFloat() * 0.3f + 0.7f) * 8)
        stick.setDamping(0.98f)
        updateStick()
    }

    override fun detach() {
        stick.reset()
    }

    override fun onUpdate(delta: FrameUpdate) {
        // The light state is re-read only on frames that report movement or rotation.
        if (delta.moved || delta.rotated) {
            updateLight()
        }
    }

    companion object {
    }

    fun refreshStick() {
        updateStick()
    }

    /** Draws the clip at [size] pixels for a clip made 1000 wide, tinted by the landscape's light [lightName]. */
    private fun placeSprite(mc: DisplayObject, size: Float, lightName: String) {
        placeStaticSprite(mc, size)
        val ct = mc.requestColorTransform()
        context.updateColorTransform(ct, 1f, lightName)
        mc.colorTransform = ct
    }

    /** Draws the clip at [size] pixels for a clip made 1000 wide. */
    private fun placeStaticSprite(mc: DisplayObject, size: Float) {
        mc.scale = size / 1000f
    }
}
