/*
 * Holds a rating, read by Gson from capitalized JSON keys. The score, nota, is a String rather
 * than a number.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only comanda is a var, so it can be set after construction. Every parameter has a default, so a
 * missing key keeps 0 or "".
 */
data class Avaliacao(
    @SerializedName("ComandaId") var comanda: Int = 0,
    @SerializedName("Estabelecimento") val estabelecimento: Lugar? = null,
    @SerializedName("Nota") val nota: String? = "",
    @SerializedName("Comentario") val comentario: String? = "",
) : Serializable
