package items

/**
 * A titled group of items (a preference category).
 */
class SettingsGroup(id: String, val title: String) : SettingsItem(id) {
    /**
     * Kept in insertion order; the group itself holds no value.
     */
    val children = ArrayList<SettingsItem>()
}
