/*
 * Holds one mutable flag, verify_card, which starts as false.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

data class CadastrarCartaoCreditoEVrMundiOption(
    var verify_card: Boolean = false,
) : Serializable
