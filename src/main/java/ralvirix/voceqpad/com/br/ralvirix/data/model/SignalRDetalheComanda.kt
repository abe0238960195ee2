/*
 * Gson model for a comanda detail message read from PascalCase JSON keys; it nests a
 * SignalRSolicitacao and a ProdutoKilo list, and Java serialization of it also serializes both.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SignalRDetalheComanda(
    @SerializedName("Remetente")
    val remetente: String? = "",
    @SerializedName("Solicitacao")
    val solicitacao: SignalRSolicitacao,
    @SerializedName("Produtos")
    val produtos: List<ProdutoKilo>,
    @SerializedName("StatusFicha")
    val statusFicha: Int = 0,
    @SerializedName("ValorTotal")
    val valorTotal: Double? = 0.0,
    @SerializedName("CardapioAdHoc")
    val cardapioAdHoc: Boolean? = false
):Serializable
