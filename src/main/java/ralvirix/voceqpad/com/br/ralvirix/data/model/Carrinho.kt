/*
 * Wraps one non-null Estabelecimento, so Java serialization works only if Estabelecimento is
 * Serializable too.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

class Carrinho(val estabelecimento: Estabelecimento) : Serializable
