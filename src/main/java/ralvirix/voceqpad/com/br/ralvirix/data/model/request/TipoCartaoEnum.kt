/*
 * Maps each card type to a fixed integer code, from 1 through 3.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

enum class TipoCartaoEnum(val value: Int) {
   Credito(1),
   VisaCheckout(2),
   Voucher(3)
}
