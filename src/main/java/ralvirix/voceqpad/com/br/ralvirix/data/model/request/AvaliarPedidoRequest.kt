/*
 * Serializable holder of non-null fields: integer Nota and ComandaId, text Comentario.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class AvaliarPedidoRequest (
    var Nota: Int,
    var Comentario: String,
    var ComandaId: Int
): Serializable
