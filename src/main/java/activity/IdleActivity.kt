package activity

import rs.lib.mp.pixi.UiAtlas

/**
 * The host of the app's screens while its launcher Activity lives, with the UI atlas it loaded.
 */
class IdleActivity(private val atlas: UiAtlas) {
    fun uiAtlas(): UiAtlas {
        return atlas
    }

    companion object {
        private var current: IdleActivity? = null

        @JvmStatic
        fun instance(): IdleActivity {
            // Throws until setInstance has been given a host, and again after it is set to null.
            return checkNotNull(current) { "no host activity" }
        }

        @JvmStatic
        fun setInstance(host: IdleActivity?) {
            current = host
        }
    }
}
