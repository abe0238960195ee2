/*
 * Wraps a titled list of ClusterItem entries with two counters. The list and both counters are
 * var, so they can be replaced after parsing.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Clusters(
    @SerializedName("Titulo") val titulo: String = "",
    @SerializedName("Itens") var itens: MutableList<ClusterItem>? = null,
    @SerializedName("Total") var total: Int? = 0,
    @SerializedName("Ultimo") var ultimo: Int? = 0
): Serializable
