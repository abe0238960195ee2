/*
 * Callback through which a category row reports a tap on its 'ver tudo' button, passing that
 * category.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem

interface OnCardapioHorizontalListener {
    fun onVerTudoClickListener(categoria: CategoriasItem)
}
