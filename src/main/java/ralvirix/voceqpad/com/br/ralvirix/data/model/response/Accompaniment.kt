/*
 * Holds a string code, a name and a Double value, which Gson maps from the Codigo, NomeItem and
 * ValorItem keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class Accompaniment (
    @SerializedName("Codigo")
    val code: String,

    @SerializedName("NomeItem")
    val name: String,

    @SerializedName("ValorItem")
    val value: Double
)
