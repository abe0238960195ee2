/*
 * Drives the Pix payment screen: getDataToPaymentPix loads the payment data for the command id,
 * maps it into the UI model and item list, then starts status polling. Each status answer either
 * flags approval, schedules another query five seconds later on the main looper, or switches the
 * screen to the do-not-pay state. Any request failure raises the error flag. Click handlers only
 * raise Boolean flags for observers. Polling stops once onCleared sets isCleared and drops pending
 * callbacks.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusPagamento
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.ScreenType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.mapper.PaymentPixMapper
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixUiModel

class PaymentPixViewModel(var screenType: ScreenType, val commandId: Int) : ViewModel(),
    PaymentPixInterface {
    /**
     * Holds the constructor value, so it keeps it even after configureParamsToExpiredPayment
     * reassigns screenType.
     */
    private val _screenType = screenType
    private val _commandId = commandId

    private val _paymentPixUiModel = MutableLiveData<PaymentPixUiModel>()
    val paymentPixUiModel: MutableLiveData<PaymentPixUiModel> = _paymentPixUiModel

    private val _paymentPixItems = MutableLiveData(listOf<PaymentPixItemUiModel>())
    val paymentPixItems: MutableLiveData<List<PaymentPixItemUiModel>> = _paymentPixItems

    /**
     * Starts true only for COPY_PASTE_CODE, and it is set back to false when the payment is
     * neither approved nor pending.
     */
    val isCopyAndPasteCodeScreen = MutableLiveData(screenType == ScreenType.COPY_PASTE_CODE)

    private val _isCopiedCode = MutableLiveData(false)
    val isCopiedCode: LiveData<Boolean> get() = _isCopiedCode

    private val _isExitScreen = MutableLiveData(false)
    val isExitScreen: LiveData<Boolean> get() = _isExitScreen

    private val _isPaymentApproved = MutableLiveData(false)
    val isPaymentApproved: LiveData<Boolean> get() = _isPaymentApproved

    private val _isBackPressed = MutableLiveData(false)
    val isBackPressed: LiveData<Boolean> get() = _isBackPressed

    private val _isExceptionOrThrowable = MutableLiveData(false)
    val isExceptionOrThrowable: LiveData<Boolean> get() = _isExceptionOrThrowable

    private val _isPaymentPixInformation = MutableLiveData(false)
    val isPaymentPixInformation: LiveData<Boolean> get() = _isPaymentPixInformation

    /**
     * On the copy-and-paste layout the button signals that the code was copied, otherwise it
     * signals exit; a null value sets nothing.
     */
    fun onClickButton() {
        isCopyAndPasteCodeScreen.value?.let { isCopyAndPasteCodeScreen ->
            if (isCopyAndPasteCodeScreen) {
                _isCopiedCode.value = true
            } else {
                _isExitScreen.value = true
            }
        }
    }

    fun onClickBackPressed() {
        _isBackPressed.value = true
    }

    /**
     * A new ApiClient is built and initialised with the context on every call, including each
     * five-second retry.
     */
    override fun getStatusPaymentPix(commandId: Int, context: Context) {
        val apiClient = ApiClient()
        apiClient.init(context)
        apiClient.getStatusPaymentPix(
            commandId,
            { resp ->
                 when (resp.paymentStatus) {
                    // The status is compared with each enum's value; anything other than approved
                    // or pending, including an unknown status, is handled as an expired payment.
                    StatusPagamento.APROVADO.value -> _isPaymentApproved.value = true
                    StatusPagamento.PENDENTE.value -> retryGetStatusPaymentPix(commandId, context)
                     else -> configureParamsToExpiredPayment()
                }

            },
            { error ->
                _isExceptionOrThrowable.value = true
            }
        )
    }

    /**
     * Uses the stored _commandId rather than a parameter.
     */
    override fun getDataToPaymentPix(context: Context) {
        val apiClient = ApiClient()
        apiClient.init(context)
        apiClient.getDataPaymentPix(
            _commandId,
            { resp ->
                val paymentPixUiModel = PaymentPixMapper.mapper(resp, _commandId)
                _paymentPixUiModel.value = paymentPixUiModel
                _paymentPixItems.value = paymentPixUiModel.paymentPixItems
                // Polling starts only after the mapped data is published, so it never begins if
                // this request fails.
                getStatusPaymentPix(_commandId, context)
            },
            { error ->
                _isExceptionOrThrowable.value = true
            }
        )
    }

    /**
     * Hiding the copy-and-paste layout also makes onClickButton signal exit instead of copy.
     */
    private fun configureParamsToExpiredPayment() {
        screenType = ScreenType.DO_NOT_PAY
        isCopyAndPasteCodeScreen.value = false
    }

    /**
     * One main-looper handler is shared by every retry, so onCleared can cancel them all at once.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    /**
     * Checked before each retry is scheduled, so a status answer arriving after clearing starts no
     * further query.
     */
    private var isCleared = false

    // While the payment is pending, the status is queried again after five seconds.
    private fun retryGetStatusPaymentPix(commandId: Int, context: Context) {
        if (isCleared) return
        // Posting to the main looper lets the callback assign LiveData values with setValue. The
        // posted callback is removed when the ViewModel is cleared.
        retryHandler.postDelayed({
            getStatusPaymentPix(commandId, context)
        }, 5000L)
    }

    /**
     * Marking cleared and removing all callbacks and messages (a null token matches every one)
     * ends the five-second loop.
     */
    override fun onCleared() {
        isCleared = true
        retryHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * Raises the flag that asks observers to show the Pix information.
     */
    fun onClickPaymentPixInformation() {
        _isPaymentPixInformation.value = true
    }
}
