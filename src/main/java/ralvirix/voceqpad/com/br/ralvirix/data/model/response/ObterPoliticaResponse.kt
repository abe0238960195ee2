package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica

/**
 * politicas stays null when the payload omits the key Politicas.
 */
data class ObterPoliticaResponse(
        @SerializedName("Politicas") val politicas: List<Politica>? = null
) : BaseResponse()
