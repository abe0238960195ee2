/*
 * Holds a url and an accessToken, which Gson matches to JSON keys of the same names because there
 * are no annotations.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class SignalRResponse (
        var url: String? = "",
        var accessToken: String? = ""
): BaseResponse() {

        /**
         * Lets Fuel parse a response body string into this type with a new Gson instance on each
         * call.
         */
        class Deserializer : ResponseDeserializable<SignalRResponse> {
                override fun deserialize(content: String) = Gson().fromJson(content, SignalRResponse::class.java)
        }
}
