/*
 * Serializable bundle of cities and clusters, with highlights optional and null by default.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.view_model

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cidade
import ralvirix.voceqpad.com.br.ralvirix.data.model.Clusters
import ralvirix.voceqpad.com.br.ralvirix.data.model.Destaque
import java.io.Serializable

data class ListaEstabelecimentosViewModel(
	val cidades: List<Cidade>,
	val destaques: Destaque? = null,
	val clusters: Clusters
) : Serializable
