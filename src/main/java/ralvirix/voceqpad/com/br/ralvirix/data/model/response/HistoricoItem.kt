/*
 * Groups order history by situation, giving its orders plus the situation as a numeric code and as
 * text; Java serialization also needs Pedido to be Serializable.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.Pedido

data class HistoricoItem(
    @SerializedName("Pedidos") val pedidos: ArrayList<Pedido>,
    @SerializedName("SituacaoEnum") val situacaoEnum: Int,
    @SerializedName("Situacao") val situacao: String
) : Serializable
