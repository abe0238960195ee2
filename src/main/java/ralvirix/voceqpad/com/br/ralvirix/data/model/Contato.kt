/*
 * Holds email, area code, phone and WhatsApp contact details read from JSON.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Contato (
    @SerializedName("Email") val email: String? = "",
    @SerializedName("DDD") val ddd: String? = "",
    @SerializedName("Telefone") val telefone: String? = "",
    @SerializedName("NumeroWhatsapp") val numeroWhatsapp: String? = ""
) : Serializable {


    /**
     * Formats the area code in parentheses, then the phone, so ddd "11" and telefone "1234" give
     * "(11) 1234". A null part prints as "null".
     */
    override fun toString(): String {
        return "($ddd) $telefone"
    }
}
