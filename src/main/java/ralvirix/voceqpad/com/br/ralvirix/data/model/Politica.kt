/*
 * Maps the JSON keys Id and TipoId onto politicaId and tipo, both required Ints.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Politica(
        @SerializedName(value = "Id") val politicaId: Int,
        @SerializedName(value = "TipoId") val tipo: Int
) : Serializable
