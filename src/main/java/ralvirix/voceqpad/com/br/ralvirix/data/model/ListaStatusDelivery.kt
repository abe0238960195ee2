package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each SerializedName gives the capitalised JSON key.
 */
data class ListaStatusDelivery(
        @SerializedName("Status") val status: String
        , @SerializedName("Horario") val horario: String
        , @SerializedName("Ativo") val ativo: Boolean
): Serializable
