/*
 * Holds the address from a postal-code lookup; Fuel hands the response body to the nested
 * deserializer, which parses it with Gson.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class BuscarCepResponse(
    var cep : String = "",
    val logradouro : String = "",
    val complemento : String = "",
    val localidade : String? = "",
    val bairro: String? = "",
    val uf : String? = "") {
    class Deserializer : ResponseDeserializable<BuscarCepResponse> {
        /**
         * Keys must match property names exactly; absent keys keep the empty-string defaults.
         */
        override fun deserialize(content: String): BuscarCepResponse = Gson().fromJson(content, BuscarCepResponse::class.java)
    }
}
