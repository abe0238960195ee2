/*
 * Holds a name, type and metadata; every property has a default, so it builds with no arguments,
 * and name and metadata accept null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.MetadataMundiPaggi

data class CadastroUsuarioMundiPaggRequestRequest(
    var name: String? = "",
    var type: String = "",
    var metadata: MetadataMundiPaggi? = null

) : Serializable
