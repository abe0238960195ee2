/*
 * Names the two kinds of cart scheduling: RETIRADA and DELIVERY.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

enum class AgendamentoCarrinhoTipo {
    RETIRADA,
    DELIVERY
}
