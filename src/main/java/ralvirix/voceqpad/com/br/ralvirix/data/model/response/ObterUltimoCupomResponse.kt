/*
 * Holds the last coupon from the UltimoCupom key; it stays null when the server sends none.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons

class ObterUltimoCupomResponse(
    @SerializedName("UltimoCupom")
    val ultimoCupom: Cupons? = null
): BaseResponse(), Serializable
