/*
 * Gson annotations map the JSON keys Id, Nome, Descricao, Valor, Imagem and Acompanhamentos onto
 * this serializable response.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.AcompanhamentosItem

data class QrCodeResponse(
    @SerializedName("Descricao")
    val descricao: String? = "",
    @SerializedName("Acompanhamentos")
    val acompanhamentos: List<AcompanhamentosItem>,
    @SerializedName("Id")
    val id: Int? = 0,
    @SerializedName("Nome")
    val nome: String? = "",
    @SerializedName("Valor")
    val valor: Double = 0.0,
    @SerializedName("Imagem")
    val imagem: String? = ""
): BaseResponse(), Serializable
