/*
 * An open ListPreference that adds nothing, passing context and attributes straight through.
 */
package yo.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

open class CustomListPreference(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs)
