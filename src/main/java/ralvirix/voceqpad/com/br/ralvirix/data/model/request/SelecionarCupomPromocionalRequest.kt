/*
 * Holds one mutable PromocaoId integer, 0 when not given, as Serializable data.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class SelecionarCupomPromocionalRequest(
        var PromocaoId: Int = 0
): Serializable
