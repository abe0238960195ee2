/*
 * Android view helpers for dp-to-pixel rounding and toolbar icon tinting.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar

object Functions {
    fun dp2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 3dp at density 1.5
        // gives 5px.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun Toolbar.setNavigationIconColor(@ColorInt color: Int) =
        navigationIcon?.mutate()?.run {
            setTint(color)
            navigationIcon = this
        }
}
