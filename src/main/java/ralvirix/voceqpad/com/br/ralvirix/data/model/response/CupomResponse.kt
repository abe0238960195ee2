/*
 * Carries the coupon list of a reply alongside the BaseResponse fields; cupons is null if the
 * Cupons key is absent.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons

data class CupomResponse(
	@field:SerializedName("Cupons")
	val cupons: List<Cupons>?
) : BaseResponse(), Serializable
