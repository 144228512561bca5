package ui

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import yo.lib.mp.model.AsyncAccess

/**
 * An activity that shows a settings fragment in its container once the model has loaded.
 */
abstract class SettingsActivity(
    private val access: AsyncAccess,
    @param:IdRes private val fragmentContainerId: Int
) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar is built at once. The fragment waits for the model.
        onCreateToolbarContent(savedInstanceState)
        // Runs once the model is ready, so the fragment is created only then.
        access.run {
            supportFragmentManager.beginTransaction()
                .replace(fragmentContainerId, createFragment())
                .commit()
        }
    }

    override fun onDestroy() {
        // Cancels the access run started in onCreate.
        access.cancel()
        super.onDestroy()
    }

    protected abstract fun onCreateToolbarContent(savedInstanceState: Bundle?)

    protected abstract fun createFragment(): Fragment

    /**
     * Settings may be read and changed only once the model has loaded; a fragment restored
     * before that stays empty.
     */
    fun allowsSettingsAccess(): Boolean {
        return access.isReady()
    }
}
