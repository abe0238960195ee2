/*
 * Gson model of Codigo and EstabelecimentoId; every parameter has a default, so Kotlin also
 * generates a no-argument constructor.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SignalRSolicitacao(
    @SerializedName("Codigo")
    val codigo: String? = "",
    @SerializedName("EstabelecimentoId")
    val estabelecimentoId: Int = 0
):Serializable
