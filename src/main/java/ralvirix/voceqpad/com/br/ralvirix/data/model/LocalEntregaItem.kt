/*
 * Maps a JSON entry with keys Id, Campo, Obrigatorio and Valor; the Id key fills localId.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only valor is a var, so it can be changed after construction.
 */
data class LocalEntregaItem(
        @SerializedName("Id")
        val	 localId: Int? = 0,
        @SerializedName("Campo") val campo:String? = null,
        @SerializedName("Obrigatorio") val obrigatorio: Boolean? = false,
        @SerializedName("Valor")
        var valor: String? = null
): Serializable
