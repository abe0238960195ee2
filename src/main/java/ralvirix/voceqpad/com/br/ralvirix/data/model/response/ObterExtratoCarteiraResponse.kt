/*
 * Carries the Carteira entries read from the Carteiras key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Carteira

/**
 * The list defaults to null, which also gives the class a no-argument constructor.
 */
class ObterExtratoCarteiraResponse(
        @SerializedName("Carteiras")
        val carteiras: List<Carteira>? = null) : BaseResponse(), Serializable
