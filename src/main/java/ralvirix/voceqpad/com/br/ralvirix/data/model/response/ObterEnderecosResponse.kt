/*
 * Carries the Endereco list parsed from the Enderecos key of a reply.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco

/**
 * The list is nullable, so check it before iterating.
 */
data class ObterEnderecosResponse(
        @SerializedName("Enderecos")
        val enderecos: ArrayList<Endereco>?) : BaseResponse()
