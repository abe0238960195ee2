/*
 * Maps FidelidadeModeloPontosId, ValorMinimo, Pontos and ModeloPontos from JSON. Only the id and
 * valorMinimo are non-null, and every property defaults to zero.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FidelidadeModeloPontos(
    @SerializedName("FidelidadeModeloPontosId") val fidelidadeModeloPontosId: Int = 0,
    @SerializedName("ValorMinimo") var valorMinimo: Double = 0.0,
    @SerializedName("Pontos") var pontos: Double? = 0.0,
    @SerializedName("ModeloPontos") var modeloPontos: Int? = 0
) : Serializable
