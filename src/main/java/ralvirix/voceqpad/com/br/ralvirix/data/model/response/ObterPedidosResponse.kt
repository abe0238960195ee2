package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keeps the exact JSON key MeusPedidos.
 */
data class ObterPedidosResponse(@SerializedName("MeusPedidos") var meusPedidos: ArrayList<HistoricoItem>?): BaseResponse()
