/*
 * Pairs an establishment id with a list of delivery-location items. Java serialization of an
 * instance also serializes that list, so it succeeds only if each LocalEntregaItem is
 * serializable.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem

data class EntregaRequest(

    @SerializedName("EstabelecimentoId")
    val estabelecimentoId: Long,

    @SerializedName("Campos")
    val campos: List<LocalEntregaItem>

): Serializable {

    override fun toString(): String {
        return "EntregaRequest(" +
            "estabelecimentoId=$estabelecimentoId, " +
            "campos=$campos)"
    }
}
