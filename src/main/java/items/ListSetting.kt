package items

/**
 * A choice of one of the options: option value to its label, in the order shown.
 */
class ListSetting(id: String, val title: String, val options: LinkedHashMap<String, String>, selected: String) :
    SettingsItem(id) {
    /**
     * Holds the selected option key; its listeners hear each different new key.
     */
    val value = SettingValue(selected)
}
