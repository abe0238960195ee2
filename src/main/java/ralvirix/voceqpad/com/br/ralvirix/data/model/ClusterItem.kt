/*
 * Describes one cluster entry from JSON: a name, a cluster flag, an optional location and a
 * replaceable list of establishments.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ClusterItem(
    @SerializedName("Nome") val nome: String = "",
    @SerializedName("HasCluster") val hasCluster: Boolean = false,
    @SerializedName("Localizacao") val localizacao: Localizacao? = null,
    @SerializedName("Restaurantes") var restaurante: List<Estabelecimento>? = null
): Serializable
