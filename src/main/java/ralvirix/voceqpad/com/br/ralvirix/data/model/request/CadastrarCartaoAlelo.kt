/*
 * Serializable card data: expiry month and year as separate integers; number, holder and Cvv as
 * strings.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

data class CadastrarCartaoAlelo(
    var ValidadeMes: Int,
    var ValidadeAno: Int,
    var Numero: String,
    var Portador: String,
    var Cvv: String
): Serializable
