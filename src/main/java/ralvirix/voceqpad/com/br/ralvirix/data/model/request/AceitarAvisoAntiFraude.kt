/*
 * Request body that pairs an anti-fraud notice id with a comanda id for Gson serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AceitarAvisoAntiFraude(

    @SerializedName("Id")
    var avisoAntiFraudeId: Int,

    @SerializedName("ComandaId")
    var comandaId: Int

) : Serializable
