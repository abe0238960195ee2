/*
 * Three no-argument callbacks, one for each scheduling choice; the implementer reads any state it
 * needs by itself.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

/**
 * Choices made in AgendamentoCarrinhoView: the standard time, scheduling, or picking the date.
 */
interface OnAgendamentoCarrinhoClickListener {
    fun onPadraoClick()
    fun onAgendarClick()
    fun onSelectClick()
}
