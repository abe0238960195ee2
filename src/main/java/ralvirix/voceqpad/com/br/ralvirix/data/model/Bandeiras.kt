/*
 * Holds accepted card brand names, split into meal-voucher and credit-card lists. Either list may
 * be null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Bandeiras(
    @SerializedName("ValesRefeicao") val valesRefeicao: List<String>?,
    @SerializedName("CartoesCreditos") val cartoesCreditos: List<String>?
) : Serializable
