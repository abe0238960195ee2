/*
 * The dialog finds the implementer by casting its activity, so only a host activity that
 * implements this interface is called.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment

/**
 * Implemented by the screen that shows PaymentPixDialogFragment; called when its OK button is
 * pressed.
 */
interface PaymentPixDialogCallbackInterface {
    fun onClickPaymentPix()
}
