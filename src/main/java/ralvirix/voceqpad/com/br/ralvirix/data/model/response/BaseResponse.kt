/*
 * Holds the message and success flag that each response class here inherits.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class BaseResponse : Serializable {

    @SerializedName("Mensagem")
    var mensagem: String? = null

    /**
     * Stays false when the JSON has no Sucesso key.
     */
    @SerializedName("Sucesso")
    var sucesso: Boolean = false
}
