/*
 * Exposes one LiveData flag that becomes true when the OK click handler runs; the View argument is
 * ignored and nothing here sets the flag back to false.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PaymentPixDialogViewModel : ViewModel() {
    private val _onClickButtonOk = MutableLiveData<Boolean>()
    val onClickButtonOk: LiveData<Boolean> get() = _onClickButtonOk

    fun onClickListener(view: View) {
        _onClickButtonOk.value = true
    }
}
