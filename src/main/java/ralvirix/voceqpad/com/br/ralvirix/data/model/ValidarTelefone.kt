/*
 * Gson-serializable model with one nullable flag saying whether the phone is confirmed through
 * WhatsApp.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ValidarTelefone (

        @SerializedName("ConfirmarTelefonePorWhatsApp")
        val confirmarTelefonePorWhatsApp: Boolean? = false
) : Serializable
