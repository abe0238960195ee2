/*
 * Gson maps constants by their @SerializedName strings, so JSON "4" yields KILO and unknown codes
 * yield null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

enum class TipoCardapio {
    @SerializedName("1")
    NORMAL,

    @SerializedName("2")
    QRCODE,

    @SerializedName("3")
    BARCODE,

    @SerializedName("4")
    KILO
}
