/*
 * Carries one address. Every constructor parameter has a default, so an instance can be built with
 * no arguments. The constructor's idEndereco only sets the first value of the mutable enderecoId.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.view_model

import java.io.Serializable

/**
 * An address as kept on the device (stored as JSON by SharedLocalBD). idEndereco is the server id
 * and starts enderecoId; addresses saved with no user get their local id there instead.
 */
class EnderecoViewModel(
	val rua: String? = "",
	val numero: String? = "",
	val cep: String? = "",
	val bairro: String? = "",
	val cidade: String? = "",
	val estado: String? = "",
	val pais: String? = "",
	val complemento: String? = "",
	val referencia: String? = "",
	val tipoEndereco: Int? = null,
	val latitude: Double? = 0.0,
	val longitude: Double? = 0.0,
	idEndereco: Int? = null,
	val idLocal: Int? = 0
) : Serializable {

	var enderecoId: Int? = idEndereco
	/**
	 * The type allows null as well as false, and both mean not selected.
	 */
	var selecionado: Boolean? = false
}
