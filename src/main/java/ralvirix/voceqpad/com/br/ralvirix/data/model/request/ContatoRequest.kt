/*
 * Wraps one contact message for the server, sent under the key Mensagem and empty by default.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ContatoRequest(

    @SerializedName("Mensagem")
    val mensagem: String = ""

) : Serializable {

    override fun toString(): String {
        return "ContatoRequest(" +
                "mensagem=$mensagem)"
    }
}
