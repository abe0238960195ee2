/*
 * A plain two-value enum with no data or behaviour of its own.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_

/**
 * The state the Pix screen opens in: the code to copy and pay, or the payment that was not made.
 */
enum class ScreenType {
    COPY_PASTE_CODE,
    DO_NOT_PAY
}
