/*
 * Gives each carteira selection kind a fixed Int code from 1 to 3, stored in value.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

enum class TipoSelecaoCarteira(val value: Int) {
    Pix(1),
    Online(2),
    Entrega(3),
}
