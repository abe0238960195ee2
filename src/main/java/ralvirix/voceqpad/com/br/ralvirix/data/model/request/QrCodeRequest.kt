/*
 * Holds a scanned QR code's result text with a menu type and an establishment id, none of them
 * nullable.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

data class QrCodeRequest (

    @SerializedName("Result")
    val result: String,

    @SerializedName("TipoCardapio")
    val tipoCardapio: Int,

    @SerializedName("EstabelecimentoId")
    val estabelecimentoId: Int

)
