/*
 * A settings activity that lays out the shared settings screen, uses its toolbar as the action bar
 * with an up arrow that acts like Back, and applies window insets to the content view.
 */
package app.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import ui.SettingsActivity
import insets.InsetsHelper
import yo.lib.mp.model.YoModel

abstract class BaseToolbarActivity : SettingsActivity(YoModel.buildAsyncAccess(), R.id.fragment_container) {

    override fun onCreateToolbarContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.settings_activity)
        val toolbar = checkNotNull(findViewById<Toolbar>(R.id.toolbar))
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view: View -> onNavigationClick(view) }
        val actionBar = checkNotNull(supportActionBar)
        actionBar.setDisplayHomeAsUpEnabled(true)
        val contentWrapper = checkNotNull(findViewById<View>(android.R.id.content))

        InsetsHelper.applyInsets(contentWrapper)
    }

    private fun onNavigationClick(view: View) {
        // The toolbar's navigation arrow gives the same result as the system Back action.
        onBackPressed()
    }
}
