/*
 * Describes one banner: its image, an optional link, its action type ids, and the establishment
 * and menu type it points to, each read by Gson from the named JSON key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class BannerResponse(
        @SerializedName("Url")
        val url: String?,
        @SerializedName("ImagemUrl")
        val imagemUrl: String,
        @SerializedName("TipoAcaoId")
        val tipoAcaoId: Int,
        @SerializedName("TipoAcaoMobileId")
        val tipoAcaoMobileId: Int,
        @SerializedName("EstabelecimentoId")
        val estabelecimentoId: Int,
        @SerializedName("TipoCardapioId")
        val tipoCardapioId: Int
) : BaseResponse()
