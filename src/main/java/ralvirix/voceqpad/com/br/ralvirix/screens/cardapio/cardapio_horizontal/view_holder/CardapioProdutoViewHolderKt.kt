/*
 * Turns a color resource id into a resolved color int for the given context through ContextCompat.
 */
@file:JvmName("CardapioProdutoViewHolderKt")

package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder

import android.content.Context

import androidx.core.content.ContextCompat

fun Int.toResourceColor(context: Context) = ContextCompat.getColor(context, this)
