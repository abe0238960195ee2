/*
 * Pixel conversion shorthands over FunctionsUtil, plus helpers that unwrap an array of nullables
 * only when every element is present.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context

fun Float.toPixel(context: Context): Float {
    return FunctionsUtil.convertDpToPixel(this, context)
}

fun Int.toPixel(context: Context): Float {
    return FunctionsUtil.convertDpToPixel(this.toFloat(), context)
}

/**
 * The closure returns Nothing, so it must throw; an empty array passes and yields an empty list.
 */
fun <T : Any> guardLet(elements: Array<T?>, closure: () -> Nothing): List<T>  {
    return if (elements.all { it != null }) {
        elements.filterNotNull()
    } else {
        closure()
    }
}

/**
 * The closure runs only when no element is null and receives the values in input order.
 */
fun <T : Any> ifLet(elements: Array<T?>, closure: (List<T>) -> Unit) {
    if (elements.all { it != null }) {
        closure(elements.filterNotNull())
    }
}
