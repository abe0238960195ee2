/*
 * Called by an AgendamentoAdapter row on tap, with its item and position.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.adapter

interface OnAgendamentoListener {
    fun onItemClickListener(itemData: AgendamentoAdapter.ItemData, position: Int)
}
