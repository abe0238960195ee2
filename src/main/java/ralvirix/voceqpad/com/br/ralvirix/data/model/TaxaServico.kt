/*
 * Gson model of a value with minimum and maximum bounds; property names differ from JSON keys, so
 * minimo reads ValorMinimo and taxaId reads Id.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TaxaServico (
    @SerializedName("Id")
    val taxaId: Int? = 0,
    @SerializedName("Valor")
    val valor: Double? = 0.0,
    @SerializedName("ValorMinimo")
    val minimo: Double? = 0.0,
    @SerializedName("ValorMaximo")
    val maximo: Double? = 0.0
) : Serializable
