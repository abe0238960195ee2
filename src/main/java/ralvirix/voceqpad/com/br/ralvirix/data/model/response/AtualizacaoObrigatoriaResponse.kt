/*
 * Carries a flag for whether a mandatory app update exists, and the version it names, both read
 * from JSON.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class AtualizacaoObrigatoriaResponse(

        @SerializedName("PossuiAtualizacao") val atualizar: Boolean? = false,

        @SerializedName("Versao") val versao: String? = ""

) : BaseResponse()
