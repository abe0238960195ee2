/*
 * Holds the establishment listing, made of cities, highlights, clusters and a welcome flag, each
 * bound by Gson to its JSON key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cidade
import ralvirix.voceqpad.com.br.ralvirix.data.model.Clusters
import ralvirix.voceqpad.com.br.ralvirix.data.model.Destaque

/**
 * Gson may skip the Kotlin defaults here, so absent keys read as null, or as false for boasVindas.
 */
class ObterListaEstabelecimentosResponse(

    @SerializedName("Cidades")
    val cidades: List<Cidade>? = null,

    @SerializedName("Destaques")
    val destaques: Destaque?,

    @SerializedName("Clusters")
    val clusters: Clusters?,

    @SerializedName("BoasVindas")
    val boasVindas: Boolean = false) : BaseResponse(), Serializable
