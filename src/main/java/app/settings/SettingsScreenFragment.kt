/*
 * Connects a SettingsModel to preferences that come from an XML resource. Model items are matched
 * to preferences by id. Switch and list items carry values both ways, and list items keep a
 * binding that refreshes the preference when the model value changes. Bindings are rebuilt on
 * every bindAll, which runs again in onResume, and the bindings and the model are disposed when
 * the fragment is destroyed.
 */
package app.settings

import models.SettingsModel
import device.SystemUi
import android.os.Bundle
import android.view.View
import androidx.annotation.XmlRes
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import items.ClickableSetting
import items.ListSetting
import items.SettingsGroup
import items.SettingsItem
import items.SwitchSetting
import rs.core.event.EventListener
import yo.ui.settings.CustomListPreference

abstract class SettingsScreenFragment(
    @param:XmlRes private val layoutId: Int
) : BasePreferenceFragment() {

    /**
     * The model is created on the first getModel call and then reused for the fragment's lifetime.
     */
    private val modelHolder = lazy {
        createModel()
    }

    /**
     * Holds only list bindings, because only those register listeners on the model.
     */
    private val bindings = ArrayList<ItemBinding>()

    override fun setupContent(savedInstanceState: Bundle?) {
        addPreferencesFromResource(layoutId)
        // load model
        val model = getModel()
        // The model is loaded before the first bind so the preferences show stored values.
        model.load()

        // populate preferences
        bindAll()
        if (SystemUi.isModern()) {
            val view = requireActivity().window.decorView
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    /**
     * Bind all preference items.
     */
    protected open fun bindAll() {
        val model = getModel()
        model.refresh()

        // Old bindings are removed before rebinding, so repeated calls from onResume do not stack
        // listeners on the model.
        disposeBindings()
        requireActivity().setTitle(model.title)

        for (item in model.items) {
            val pref = findPreference<Preference>(item.id)
            // A group's own preference is optional, but each of its children must have a matching
            // preference.
            if (item is SettingsGroup) {
                if (pref != null) {
                    pref.setTitle(item.title)
                    pref.setVisible(item.visible)
                }
                for (child in item.children) {
                    bindItem(child)
                }
                continue
            } else {
                bindItem(item)
            }
        }
    }

    /**
     * Subclasses can use this to configure preference item based on
     * its type
     */
    protected open fun onBindItem(pref: Preference, item: SettingsItem) {

    }

    private fun bindItem(item: SettingsItem) {
        val pref = findPreference<Preference>(item.id)
        // A model item with no matching preference in the XML throws here.
        if (pref == null) throw IllegalStateException("pref missing id=" + item.id)
        pref.setEnabled(item.enabled)
        pref.setVisible(item.visible)
        if (item is ClickableSetting) {
            pref.setTitle(item.title)
            pref.setSummary(item.summary)
            // Only clickable items send clicks to this fragment; the rest get no click listener.
            pref.setOnPreferenceClickListener(if (item.clickable) this else null)
        }
        if (item is SwitchSetting) {
            val swPref = pref as SwitchPreferenceCompat
            swPref.setChecked(item.value.get())
            swPref.setOnPreferenceChangeListener { preference, newValue ->
                onSwitchChanged(item, preference, newValue)
            }
        } else if (item is ListSetting) {
            val listPref = pref as CustomListPreference
            listPref.setValue(item.value.get())
            populateListPreference(listPref, item)
            val binding = ListPreferenceBinding(item, pref).also { b ->
                item.value.addListener(b)
                bindings.add(b)
            }
            listPref.setOnPreferenceChangeListener { preference, newValue ->
                onListPreferenceChanged(binding, item, pref, preference, newValue)
            }
        }

        onBindItem(pref, item)
    }

    /**
     * Returns whether the model kept the new value; if the model rejects it, the switch keeps its
     * old state.
     */
    private fun onSwitchChanged(item: SettingsItem, preference: Preference, newValue: Any?): Boolean {
        val swPref = item as SwitchSetting
        swPref.value.set(newValue as Boolean)
        return swPref.value.get() == newValue
    }

    private fun onListPreferenceChanged(binding: ListPreferenceBinding, item: SettingsItem, pref: Preference, preference: Preference, newValue: Any?): Boolean {

        // Suppressing the binding stops its own listener from repopulating the preference while
        // the change is being written.
        binding.setSuppressed(true)
        val lp = item as ListSetting
        lp.value.set(newValue as String)
        binding.setSuppressed(false)

        selectCurrentValue(pref as CustomListPreference, lp.value.get())
        return true
    }

    /**
     * Subclasses must return model holding data shown in a screen
     */
    abstract fun createModel(): SettingsModel

    fun getModel(): SettingsModel {
        return modelHolder.value
    }

    private fun disposeModel() {
        getModel().dispose()
    }

    private fun disposeBindings() {
        for (binding in bindings) {
            binding.unbind()
        }
        bindings.clear()
    }

    private fun populateListPreference(preference: CustomListPreference, item: ListSetting) {
        preference.setTitle(item.title)
        preference.setDialogTitle(item.title)
        preference.setEntries(item.options.values.toTypedArray<CharSequence>())
        preference.setEntryValues(item.options.keys.toTypedArray<CharSequence>())
        preference.setValue(item.value.get())
        selectCurrentValue(preference, item.value.get())
    }

    /**
     * Finds the entry at the value's position; with values ["a","b"], entries ["A","B"] and value
     * "b", the summary becomes "B". An unknown value leaves the summary unchanged.
     */
    private fun selectCurrentValue(preference: CustomListPreference, value: String) {
        val values = preference.getEntryValues()
        val index = values.copyOf().asList().indexOf(value)
        if (index != -1) {
            preference.setSummary(preference.getEntries()[index])
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        return true
    }

    /**
     * Bindings are removed before the model is disposed, so no listener stays on a disposed model.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposeBindings()
        disposeModel()
    }

    override fun onResume() {
        super.onResume()
        bindAll()
    }

    /**
     * Rebuilds the list preference whenever the model value changes from somewhere else, unless it
     * has been suppressed.
     */
    private inner class ListPreferenceBinding(private val item: SettingsItem, private val preference: Preference) :
        ItemBinding(item) {
        private var ignoreChange = false


        override fun onEvent(event: Any) {
            onValueChanged(event as String)
        }

        override fun unbind() {
            val lp = item as ListSetting
            lp.value.removeListener(this)
        }

        fun onValueChanged(s: String) {
            if (ignoreChange) return
            populateListPreference(preference as CustomListPreference, item as ListSetting)
        }

        fun setSuppressed(b: Boolean) {
            ignoreChange = b
        }
    }

    abstract inner class ItemBinding(item: SettingsItem) : EventListener<Any> {
        abstract fun unbind()
    }
}
