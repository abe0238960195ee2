/*
 * Adapter modes; value 2 (NaEntrega) makes unmatched card types show only bandeira.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_carrinho.adapter

enum class TipoAdapterCartaoCarteira(val value: Int) {
    Online(1),
    NaEntrega(2)
}
