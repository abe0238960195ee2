/*
 * Pairs one date with its list of Horario entries, read by Gson from the Data and Horarios keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * Both fields are nullable, so a missing key leaves them null; only data is var and can be
 * reassigned.
 */
data class DataDisponivel(
    @SerializedName("Data")
    var data: Date?,
    @SerializedName("Horarios")
    val horarios: ArrayList<Horario>?
) : Serializable
