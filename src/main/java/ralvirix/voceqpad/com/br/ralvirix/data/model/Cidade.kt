/*
 * Pairs a city id with its name, both parsed from JSON.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Cidade(
    @SerializedName("Id") val cidadeId: Int = 0,
    @SerializedName("Nome") val nome: String = ""
): Serializable {

    /**
     * When a Cidade is shown as text, only its name appears.
     */
    override fun toString(): String {
        return nome
    }
}
