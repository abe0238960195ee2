/*
 * Wraps the list of ratings sent under the Avaliacoes key, and that list may be null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.Avaliacao

data class AvaliacoesResponse(
        @SerializedName("Avaliacoes")
        val avaliacoes: ArrayList<Avaliacao>?
) : BaseResponse()
