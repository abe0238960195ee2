/*
 * Serializable holder for a list of highlight items, null when none is given.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.view_model

import ralvirix.voceqpad.com.br.ralvirix.data.model.DestaqueItem
import java.io.Serializable

data class ListaDestaquesViewModel(
	val destaques: List<DestaqueItem>? = null
) : Serializable
