/*
 * Holds one mutable ComandaId integer, 0 when not given, as Serializable data.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class RetirarPedidoRequest(
        var ComandaId: Int = 0
): Serializable
