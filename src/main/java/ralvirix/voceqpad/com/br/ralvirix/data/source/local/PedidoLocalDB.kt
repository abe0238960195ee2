/*
 * Wraps the stored order items: add, remove and update each forward one PedidoItemViewModel to
 * SharedLocalBD, which owns the storage, using the context held since construction.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.source.local

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class PedidoLocalDB(val context: Context) {

	fun adicionarItemPedido(pedidoItem: PedidoItemViewModel) {
		SharedLocalBD.adicionarPedidoItem(context, pedidoItem)
	}

	fun removerItemPedido(pedidoItem: PedidoItemViewModel) {
		SharedLocalBD.removerPedidoItem(context, pedidoItem)
	}

	fun atualizarPedidoItem(pedidoItem: PedidoItemViewModel) {
		SharedLocalBD.atualizarPedidoItem(context, pedidoItem)
	}
}
