/*
 * Maps the JSON keys Aberto and DiasSemana to a nullable Boolean defaulting to false and a
 * nullable DiasSemanaItem list.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class HorarioFuncionamento(
        @SerializedName("Aberto") val aberto: Boolean? = false,
        @SerializedName("DiasSemana") val diasSemana: List<DiasSemanaItem>?
) : Serializable
