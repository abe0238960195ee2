/*
 * Gson reads and writes these fields under their SerializedName keys, not the Kotlin names; both
 * ids default to 0, but the Produtos list must always be passed.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ValidarCarrinhoRequest(
    @SerializedName("EstabelecimentoId")
    val estabelecimentoId: Int = 0,

    @SerializedName("ModalidadeRetiradaId")
    val modalidadeRetiradaId: Int = 0,

    @SerializedName("Produtos")
    val produtos: ArrayList<ProdutosItemRequest>): Serializable
