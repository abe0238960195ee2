/*
 * Formats a Double as Brazilian real currency using the pt-BR locale.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import java.text.NumberFormat
import java.util.Locale

fun Double.formatCurrency(): String = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
        .format(this)

/**
 * JvmName gives this top-level wrapper a distinct name for Java callers.
 */
@JvmName("formatCurrencyOf") fun formatCurrency(value: Double): String = value.formatCurrency()
