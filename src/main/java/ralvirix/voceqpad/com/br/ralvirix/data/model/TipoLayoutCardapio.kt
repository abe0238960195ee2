/*
 * Gson reads layout codes "1" to "3" from their @SerializedName strings; any other code reads as
 * null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

enum class TipoLayoutCardapio {
    @SerializedName("1")
    TRADICIONAL,

    @SerializedName("2")
    CORREDOR,

    @SerializedName("3")
    INSALATA
}
