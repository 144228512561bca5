/*
 * Keeps a lamp display in step with the landscape. On each landscape change it shows either the
 * lit child with its glow or the unlit child, and tints whichever is shown with the landscape's
 * "light" colour transform at the given strength. attach must run before any change event arrives,
 * because the listener reads the lateinit children it sets.
 */
package app.ui.light

import landscape.LandscapeContext
import rs.core.event.EventListener
import rs.core.event.Event
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * strength is passed unchanged to every updateColorTransform call.
 */
class LightToggle(private val landscapeContext: LandscapeContext, private val strength: Float) {
    lateinit var container: DisplayObjectContainer
    private lateinit var lightOn: DisplayObject
    private lateinit var lightOff: DisplayObject
    private lateinit var glow: DisplayObject

    private val listener = object: EventListener<Event> {
        override fun onEvent(value: Event) {
            // The on/off state comes from landscapeContext.lights on every event; the event value
            // is ignored.
            val isOn = landscapeContext.lights.isOn()
            lightOn.visible = isOn
            glow.visible = isOn
            lightOff.visible = !isOn
            if (isOn) {
                // The glow receives the same transform object as lightOn, so both get identical
                // tinting.
                val f = lightOn.requestColorTransform()
                landscapeContext.updateColorTransform(f, strength, "light")
                lightOn.colorTransform = f
                lightOn.applyColorTransform()
                glow.colorTransform = f
                glow.applyColorTransform()
            } else {
                val f = lightOff.requestColorTransform()
                landscapeContext.updateColorTransform(f, strength, "light")
                lightOff.colorTransform = f
                lightOff.applyColorTransform()
            }
        }
    }

    fun attach(container: DisplayObjectContainer) {
        this.container = container
        lightOn  = container.getChildByName("light_on")
        lightOff = container.getChildByName("light_off")
        glow     = container.getChildByName("glow")
        // The listener is registered only after the children are looked up, so no event can reach
        // unset fields.
        landscapeContext.onChange.add(listener)
    }

    /**
     * Only removes the listener; the visibility and colour transforms last applied remain on the
     * children.
     */
    fun detach() {
        landscapeContext.onChange.remove(listener)
    }
}
