/*
 * Holds the card record from a card registration, parsed by Gson from the body text Fuel passes to
 * the nested deserializer.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class CadastroCartaoAlpeResponse(
    val cardId: String? = "",
    val cardHolder : String? = "",
    val cardExpirationDate : String? = "",
    val cardNumberTrunc :String? = "",
    val cardNumber : String? = "",
    val customerId : String? = "") {
    class Deserializer : ResponseDeserializable<CadastroCartaoAlpeResponse> {
        /**
         * Every field is nullable, so a JSON null stays null rather than becoming an empty string.
         */
        override fun deserialize(content: String): CadastroCartaoAlpeResponse = Gson().fromJson(content, CadastroCartaoAlpeResponse::class.java)
    }
}
