package yo.lib.mp.window.edit

/** A wizard page whose work is done by the device's native UI. */
abstract class NativePage : Page()
