/*
 * Pairs a mutable CartaoId, 0 by default, with a Bandeira integer that every constructor call must
 * supply.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class RemoverCartaoRequest(
        var CartaoId: Int = 0,
        var Bandeira: Int
): Serializable
