package models

import items.SettingValue
import items.SettingsItem
import rs.core.event.EventListener

/**
 * The data of a settings screen: its title and items, written back to the options they show.
 */
abstract class SettingsModel {
    var title = ""
    val items = ArrayList<SettingsItem>()
    /**
     * Each listener is kept with its value so dispose removes exactly the listeners added here.
     */
    private val writers = ArrayList<Pair<SettingValue<*>, EventListener<Any>>>()

    /**
     * Builds the items from the options.
     */
    abstract fun load()

    /**
     * Reads the items' values again from the options.
     */
    abstract fun refresh()

    /**
     * Each change of the value is written with write.
     */
    protected fun <T : Any> writeBack(value: SettingValue<T>, write: (T) -> Unit) {
        val listener = object : EventListener<Any> {
            override fun onEvent(value: Any) {
                // The listener is typed Any, so the value is cast back to the setting's type.
                @Suppress("UNCHECKED_CAST")
                write(value as T)
            }
        }
        value.addListener(listener)
        writers.add(Pair(value, listener))
    }

    /**
     * Changes of the values are not written any more.
     */
    open fun dispose() {
        for ((value, listener) in writers) {
            value.removeListener(listener)
        }
        // Cleared so a second dispose removes nothing again.
        writers.clear()
    }
}
