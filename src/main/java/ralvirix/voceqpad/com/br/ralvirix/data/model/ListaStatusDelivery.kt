package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * This has no SerializedName, so JSON keys must match the capitalised property names exactly.
 */
data class ListaStatusDelivery(
        val Status: String
        , val Horario: String
        , val Ativo: Boolean
): Serializable
