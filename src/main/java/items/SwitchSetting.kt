/*
 * An on/off setting holding its checked state; created not clickable.
 */
package items

class SwitchSetting(id: String, title: String, checked: Boolean) : ClickableSetting(id, title) {
    val value = SettingValue(checked)

    init {
        clickable = false
    }
}
