/*
 * Carries the LocalEstabelecimentosCupomPromocional entries read from the generic Itens key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEstabelecimentosCupomPromocional

/**
 * The list is null by default. Like the other reply types here, the class extends BaseResponse and
 * implements Serializable.
 */
class ObterListaEstabelecimentosCupomPromocionalResponse(
        @SerializedName("Itens")
        val itens: List<LocalEstabelecimentosCupomPromocional>? = null) : BaseResponse(), Serializable
