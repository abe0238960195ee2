/*
 * Reads a points entry's five fields from JSON, with each field nullable.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Because every parameter has a default, the class can be built with no arguments. Each field can
 * still hold null.
 */
class PontosCarteira(
        @SerializedName(value = "TipoMovimentacaoPontuacaoId") val tipoMovimentacaoPontuacaoId: Int? = 0,
        @SerializedName(value = "Valor") val valor: Double? = 0.0,
        @SerializedName(value = "Observacao") val observacao: String? = "",
        @SerializedName(value = "Data") val data: String? = "",
        @SerializedName(value = "DataExpiracao") val dataExpiracao: String? = ""
) : Serializable
