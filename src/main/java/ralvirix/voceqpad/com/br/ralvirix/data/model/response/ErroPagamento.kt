/*
 * Holds the payment error message and guidance text from the server; both default to empty when a
 * key is missing.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ErroPagamento(
    @SerializedName("Mensagem") val mensagem : String? = "",
    @SerializedName("Orientacao") val orientacao : String? = "",
) : Serializable
