/*
 * Holds the card number, holder, expiry, CVV and brand of a card to register, as one Serializable
 * object.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.CadastrarCartaoCreditoEVrMundiOption

/**
 * Property names keep their snake_case spelling; private_label defaults to false, and each
 * instance gets its own default options object.
 */
data class CadastrarCartaoCreditoEVrMundiRequest(
    var number: String,
    var holder_name: String,
    var holder_document: String?,
    var exp_month: Int,
    var exp_year: Int,
    var cvv: String,
    var brand: String,
    var private_label: Boolean = false,
    var options: CadastrarCartaoCreditoEVrMundiOption = CadastrarCartaoCreditoEVrMundiOption()
) : Serializable {}
