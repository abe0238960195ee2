/*
 * Gson model for the showcase establishments reply: a list of EstabelecimentoVitrine beside the
 * BaseResponse fields, and null if the key is absent.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.EstabelecimentoVitrine

class EstabelecimentosVitrineResponse : BaseResponse() {
    @SerializedName("Estabelecimentos")
    val estabelecimentos: ArrayList<EstabelecimentoVitrine>? = null
}
