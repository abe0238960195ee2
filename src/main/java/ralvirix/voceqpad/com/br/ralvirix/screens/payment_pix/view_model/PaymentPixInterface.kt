/*
 * Declares the two Pix calls, a status lookup by command id and the payment-data load, each
 * needing a Context.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model

import android.content.Context

interface PaymentPixInterface {
    fun getStatusPaymentPix(commandId: Int, context: Context)
    fun getDataToPaymentPix(context: Context)
}
