/*
 * Holds the result of a cart check. With no SerializedName annotations, Gson matches the JSON keys
 * to the PascalCase property names exactly as written.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ProdutosItemRequest

data class ValidarCarrinhoResponse(
    val ModalidadeRetiradaValor: Double,
    val PossuiProdutosIndisponiveis: Boolean,
    val MensagemProdutosIndisponiveis: String,
    val ProdutosDisponiveis: ArrayList<ProdutosItemRequest>,
    val ProdutosHistorico: ArrayList<ProdutosItemRequest>
): BaseResponse(), Serializable
