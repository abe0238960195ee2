/*
 * Creates the two payment Pix view models for a ViewModelProvider. It passes the screen type and
 * command id into PaymentPixViewModel and falls back to COPY_PASTE_CODE and 0 when either is null.
 * Any other class is rejected with IllegalArgumentException.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.ScreenType

@Suppress("UNCHECKED_CAST")
class ViewModelFactory(
    private val screenType: ScreenType? = ScreenType.COPY_PASTE_CODE,
    private val commandId: Int? = 0
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // A request for a supertype such as ViewModel itself also matches here, so the dialog
            // branch takes it.
            modelClass.isAssignableFrom(PaymentPixDialogViewModel::class.java) -> {
                PaymentPixDialogViewModel() as T
            }
            modelClass.isAssignableFrom(PaymentPixViewModel::class.java) -> {
                PaymentPixViewModel(
                    screenType ?: ScreenType.COPY_PASTE_CODE,
                    commandId ?: 0
                ) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
