/*
 * Reads only the id from a user-registration response; Gson ignores any other key, and a missing
 * id leaves the empty string.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class CadastroUsuarioMundiPaggiResponse(
    val id: String = ""
) {
    class Deserializer : ResponseDeserializable<CadastroUsuarioMundiPaggiResponse> {
        override fun deserialize(content: String): CadastroUsuarioMundiPaggiResponse = Gson().fromJson(content, CadastroUsuarioMundiPaggiResponse::class.java)
    }
}
