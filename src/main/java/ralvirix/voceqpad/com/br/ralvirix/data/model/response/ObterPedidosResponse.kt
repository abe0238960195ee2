package ralvirix.voceqpad.com.br.ralvirix.data.model.response

/**
 * No SerializedName here, so MeusPedidos must keep the exact JSON key spelling.
 */
data class ObterPedidosResponse(var MeusPedidos: ArrayList<HistoricoItem>?): BaseResponse()
