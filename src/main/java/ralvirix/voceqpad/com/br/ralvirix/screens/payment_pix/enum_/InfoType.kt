/*
 * Read from the dialog arguments; FROM_INITIAL_PAYMENT makes PaymentPixDialogFragment
 * non-cancelable.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_

/**
 * Where the Pix information dialog was opened: before the payment, from the cart, or from the Pix
 * screen itself.
 */
enum class InfoType {
    FROM_INITIAL_PAYMENT,
    FROM_PIX_SCREEN
}
