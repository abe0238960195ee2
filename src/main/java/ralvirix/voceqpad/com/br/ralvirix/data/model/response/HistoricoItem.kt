package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable
import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido

/**
 * Gson can leave these non-null fields null when keys are missing.
 */
data class HistoricoItem(
    val Pedidos: ArrayList<Pedido>,
    val SituacaoEnum: Int,
    val Situacao: String
) : Serializable
