/*
 * Gson model for a showcase menu reply: a name plus a list of CategoriaVitrine, added to the
 * BaseResponse fields.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriaVitrine

class CardapioVitrineResponse : BaseResponse() {

    @SerializedName("Nome")
    val nome: String? = ""

    @SerializedName("Categorias")
    val categorias: ArrayList<CategoriaVitrine>? = null

}
