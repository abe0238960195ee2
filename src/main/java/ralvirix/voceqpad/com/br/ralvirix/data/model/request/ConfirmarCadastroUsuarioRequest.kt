/*
 * Confirms a sign-up by user id; the phone number defaults to an empty string when omitted, while
 * the id is required.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ConfirmarCadastroUsuarioRequest(
    @SerializedName("UsuarioId")
    var usuarioId: Long,
    @SerializedName("Telefone")
    var telefone: String = ""

) : Serializable {

    /**
     * Left at its default phone, this prints as ConfirmarCadastroUsuarioRequest(usuarioId=5,
     * telefone=).
     */
    override fun toString(): String {
        return "ConfirmarCadastroUsuarioRequest(" +
                "usuarioId=$usuarioId, " +
                "telefone=$telefone)"
    }
}
