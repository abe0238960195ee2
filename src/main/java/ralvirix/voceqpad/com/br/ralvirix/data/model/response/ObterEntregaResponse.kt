/*
 * Holds the Orientacao, Exemplo and Atencao strings together with the LocalEntregaItem entries
 * from the Campos key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem

/**
 * All four fields have non-null Kotlin types. Java serialization of the whole object works only if
 * LocalEntregaItem is serializable too.
 */
data class ObterEntregaResponse(
        @SerializedName("Orientacao")
        var orientacao: String,
        @SerializedName("Exemplo")
        var exemplo: String,
        @SerializedName("Atencao")
        var atencao: String,
        @SerializedName("Campos")
        var campos: List<LocalEntregaItem>) : BaseResponse(), Serializable
