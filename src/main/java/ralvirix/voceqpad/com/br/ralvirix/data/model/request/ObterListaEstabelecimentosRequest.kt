/*
 * Search request for establishments, filtered by city, free text and location, with Gson mapping
 * each field to a capitalized JSON key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao

/**
 * ModalidadeRetiradaId and TotalRegistros default to 0 when the constructor omits them;
 * totalRegistros is the only var, so it can change after construction.
 */
data class ObterListaEstabelecimentosRequest(

    @SerializedName("CidadeId")
    val cidadeId: Int?,

    @SerializedName("Texto")
    val texto: String?,

    @SerializedName("Localizacao")
    val localizacao: Localizacao?,

    @SerializedName("ModalidadeRetiradaId")
    val modalidadeRetirada: Int? = 0,

    @SerializedName("TotalRegistros")
    var totalRegistros: Int? = 0
) : Serializable
