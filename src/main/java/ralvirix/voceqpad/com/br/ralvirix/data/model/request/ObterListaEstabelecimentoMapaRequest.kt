/*
 * Request body that pairs an optional location with an optional map region, written by Gson under
 * capitalized JSON keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.RegiaoMapa

/**
 * Java serialization of an instance also needs any non-null Localizacao and RegiaoMapa to be
 * serializable.
 */
data class ObterListaEstabelecimentoMapaRequest(
    @SerializedName("Localizacao")
    val localizacao: Localizacao?,

    @SerializedName("Regiao")
    val Regiao: RegiaoMapa?
) : Serializable
