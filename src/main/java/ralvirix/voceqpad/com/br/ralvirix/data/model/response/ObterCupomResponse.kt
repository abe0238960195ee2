/*
 * Wraps the single Cupons object read from the Cupom key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons

/**
 * The coupon is nullable, so a reply without one parses.
 */
data class ObterCupomResponse(
        @SerializedName("Cupom")
        val cupom: Cupons?) : BaseResponse()
