package items

/**
 * An item of a settings screen, shown by the preference whose key is its id.
 */
open class SettingsItem(val id: String) {
    /**
     * Both start true; changing them raises no event here.
     */
    var enabled = true
    var visible = true
}
