/*
 * Carries the CupomPromocional list, read from the Promocoes key, whose name differs from the
 * property name.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.CupomPromocional

/**
 * The list is null by default, so callers must treat a missing list apart from an empty one.
 */
class ObterListaCuponsPromocionaisResponse(
        @SerializedName("Promocoes")
        val cuponsPromocionais: List<CupomPromocional>? = null) : BaseResponse(), Serializable
