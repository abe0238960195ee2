package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import ralvirix.voceqpad.com.br.ralvirix.data.model.Politica

/**
 * Politicas stays null when the payload omits the key; property names are the JSON keys.
 */
data class ObterPoliticaResponse(
        val Politicas: List<Politica>? = null
) : BaseResponse()
