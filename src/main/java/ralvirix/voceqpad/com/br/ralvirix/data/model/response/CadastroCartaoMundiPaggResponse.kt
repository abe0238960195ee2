/*
 * Maps a card-registration response; the snake_case property names let Gson match the JSON keys
 * without annotations.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class CadastroCartaoMundiPaggResponse(
    val id: String = "",
    val last_four_digits : String = "",
    val first_six_digits : String = "",
    val exp_month : Int = 0,
    val exp_year : Int = 0,
    val holder_name : String= "",
    val message : String? = "") {
    class Deserializer : ResponseDeserializable<CadastroCartaoMundiPaggResponse> {
        /**
         * Only message is declared nullable; missing keys keep their defaults.
         */
        override fun deserialize(content: String): CadastroCartaoMundiPaggResponse = Gson().fromJson(content, CadastroCartaoMundiPaggResponse::class.java)
    }
}
