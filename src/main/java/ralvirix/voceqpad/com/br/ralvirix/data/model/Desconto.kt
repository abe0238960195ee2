/*
 * Holds a discount's display text and integer value, read by Gson from the Texto and Valor keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Desconto (
    @SerializedName("Texto")
    val texto : String = "",
    @SerializedName("Valor")
    val valor : Int = 0
) : Serializable
