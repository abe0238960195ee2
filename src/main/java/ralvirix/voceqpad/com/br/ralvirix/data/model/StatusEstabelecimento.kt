/*
 * Gson reads and writes each constant as the string in its @SerializedName, so JSON "1" becomes
 * ABERTO and an unlisted code becomes null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

enum class StatusEstabelecimento {
    @SerializedName("1")
    ABERTO,

    @SerializedName("2")
    FECHADO,

    @SerializedName("3")
    MANUTENCAO,

    @SerializedName("4")
    SEM_COMUNICACAO,

    @SerializedName("5")
    FECHADO_TEMPORARIAMENTE_BALCAO,

    @SerializedName("6")
    FECHADO_TEMPORARIAMENTE_DELIVERY
}
