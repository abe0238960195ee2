/*
 * Converts between dp and pixels as unrounded floats using the screen's densityDpi.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context

object FunctionsUtil {

    fun convertDpToPixel(dp: Float, context: Context): Float {
        // 160 dpi is the baseline density, so 10dp at 480 dpi gives 30px.
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / 160f)
    }

    fun convertPixelsToDp(px: Float, context: Context): Float {
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / 160f)
    }
}
