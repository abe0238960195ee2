/*
 * Pairs a payment error message with its guidance text, bound to the keys Mensagem and Orientacao.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class PaymentError(

        @SerializedName("Mensagem")
        val message: String,

        @SerializedName("Orientacao")
        val orientation: String
)
