/*
 * Wraps a nullable list of Endereco objects as one serializable request body.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco

data class CadastrarEnderecoRequest(
    var Enderecos: List<Endereco>?
) : Serializable
