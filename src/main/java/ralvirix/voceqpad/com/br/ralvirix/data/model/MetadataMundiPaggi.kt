/*
 * Serializable holder of one optional app string, compared by reference.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

class MetadataMundiPaggi (
    val app: String? = ""
) : Serializable
