/*
 * Serializable request body whose two nullable fields Gson writes under the keys HorarioId and
 * Data.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class AgendamentoRequest(
    @SerializedName("HorarioId")
    var horarioId: Int? = null,

    @SerializedName("Data")
    var data: Date? = null
): Serializable
