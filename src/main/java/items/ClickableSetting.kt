package items

/**
 * An item with a title and a summary; a click on it goes to the screen when it is clickable.
 */
open class ClickableSetting(id: String, val title: String) : SettingsItem(id) {
    var summary: String? = null
    /**
     * True by default; SwitchSetting turns it off in its init block.
     */
    var clickable = true
}
