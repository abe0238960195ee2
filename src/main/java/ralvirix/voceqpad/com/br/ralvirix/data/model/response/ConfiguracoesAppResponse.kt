/*
 * Gson model for the app-settings reply; it adds one ValidarTelefone object, which is null when
 * the key is absent.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.ValidarTelefone

class ConfiguracoesAppResponse : BaseResponse(){
    @SerializedName("ValidarTelefone")
    val validarTelefone: ValidarTelefone? = null
}
