/*
 * Sends latitude and longitude as strings, plus the listing type under TipoListagem. None of the
 * three has a default, so every caller must supply all of them.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DadosAcessoRequest(

    @SerializedName("Latitude")
    val latitude: String,

    @SerializedName("Longitude")
    val longitude: String,

    @SerializedName("TipoListagem")
    val tipo: String


): Serializable {

    override fun toString(): String {
        return "DadosAcessoRequest(" +
            "latitude=$latitude, " +
            "longitude=$longitude, " +
            "tipo=$tipo)"
    }
}
