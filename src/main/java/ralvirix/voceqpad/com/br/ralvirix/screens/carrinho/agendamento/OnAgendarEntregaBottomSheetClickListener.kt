/*
 * horarioPos is a position in data.horarios, not a time value, so the implementer looks the time
 * up in that list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

import ralvirix.voceqpad.com.br.ralvirix.data.model.DataDisponivel

/**
 * Results of AgendarEntregaBottomSheet: the chosen date with the position of the chosen time in
 * its horarios, or the sheet closed.
 */
interface OnAgendarEntregaBottomSheetClickListener {
    fun onAgendarButtonClick(data: DataDisponivel, horarioPos: Int)
    fun onAgendarEntregaDismiss()
}
