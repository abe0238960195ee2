/*
 * Shows the Pix payment screen for one order and keeps it in step with PaymentPixViewModel.
 * newInstance builds the launch intent, and onCreate reads its extras into a ViewModelFactory,
 * binds the layout and asks the view model to load the payment data. The view model drives the
 * screen through boolean LiveData flags, such as copying the code, switching to the expired
 * layout, running the approval animation, opening the info dialog or showing an error. The
 * paymentPixUiModel observer fills in the Pix code, the deadline, the totals and the item list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.databinding.ActivityPaymentPixBinding
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.adapter.OrderReviewAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.InfoType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.ScreenType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixUiModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.ViewModelFactory
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ClipboardUtil
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class PaymentPixActivity : BaseActivity(), PaymentPixDialogCallbackInterface {

    private lateinit var _binding: ActivityPaymentPixBinding
    private lateinit var _viewModelFactory: ViewModelFactory
    private lateinit var _viewModel: PaymentPixViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are expected here, as newInstance supplies them; if they are absent the
        // lateinit factory is never assigned and the next statement fails.
        intent?.extras?.let { bundle ->
            _viewModelFactory = ViewModelFactory(
                screenType = bundle.get(SCREEN_TYPE) as ScreenType,
                commandId = bundle.getInt(COMMAND_ID)
            )
        }

        // The view model is scoped to this activity, so the factory is only used when no instance
        // exists yet, for example on first launch but not after a rotation.
        _viewModel =
            ViewModelProvider(this, _viewModelFactory).get(PaymentPixViewModel::class.java)

        _binding =
            DataBindingUtil.setContentView(this, R.layout.activity_payment_pix)
        // Giving the binding the view model lets layout expressions refer to it directly.
        _binding.viewModel = _viewModel

        // The adapter must be set before subscribeUi, because the paymentPixUiModel observer casts
        // rvItems.adapter to OrderReviewAdapter. The data request comes last, after every observer
        // is registered.
        setUpAdapter()
        subscribeUi()
        addListener()

        _viewModel.getDataToPaymentPix(this)

    }

    private fun subscribeUi() {

        _viewModel.isExitScreen.observe(this, Observer { isExit ->
            if (isExit) {
                onBackPressed()
            }
        })

        _viewModel.isCopiedCode.observe(this, Observer { isCopiedCode ->
            if (isCopiedCode) {
                onCopyClipboardAndShowMessage()
            }
        })

        // The layout only changes when the flag is false and the screen type is DO_NOT_PAY; every
        // other combination leaves the view as it is.
        _viewModel.isCopyAndPasteCodeScreen.observe(this, Observer { isCopyAndPasteCodeScreen ->
            if (!isCopyAndPasteCodeScreen) {
                if (_viewModel.screenType == ScreenType.DO_NOT_PAY) {
                    configureViewToExpiredPayment()
                }
            }
        })

        // Navigation does not happen here; goToReceiptActivity registers a listener whose
        // finishAnimation callback opens the receipt.
        _viewModel.isPaymentApproved.observe(this, Observer { isPaymentApproved ->
            if (isPaymentApproved) {
                initLoadingExplosao(_binding.animationView)
                goToReceiptActivity()
            }
        })

        _viewModel.isBackPressed.observe(this, Observer { isBackPressed ->
            if (isBackPressed) {
                // The home screen is opened without finishing this activity, so it stays on the
                // back stack unless it was launched with NO_HISTORY.
                startActivity(Intent(this, HomeDeliveryActivity::class.java))
            }
        })

        _viewModel.isPaymentPixInformation.observe(this, Observer { isPaymentPixInformation ->
            if (isPaymentPixInformation) {
                showPaymentPixInformation()
            }
        })

        _viewModel.isExceptionOrThrowable.observe(this, Observer { isException ->
            if (isException) {
                showError("Erro ao obter informações. Tente mais tarde :)")
            }
        })

        // Each emission rewrites the whole screen, including the deadline text, the three optional
        // amount rows, the total and the item list.
        _viewModel.paymentPixUiModel.observe(this, Observer { paymentPixUiModel ->
            _binding.etPixCode.setText(paymentPixUiModel.qrCodePix)
            _binding.tvRealizePayment.text =
                getString(R.string.realize_payment_pix, paymentPixUiModel.paymentLimitTime)
            configureSubtotalUi(paymentPixUiModel)
            configureDiscountUi(paymentPixUiModel)
            configureDeliveryRateUi(paymentPixUiModel)
            _binding.tvTotalValue.text = paymentPixUiModel.paymentOrder.total
            (_binding.rvItems.adapter as OrderReviewAdapter).submitList(paymentPixUiModel.paymentPixItems)
        })
    }

    /**
     * The value and its label share one visibility rule: a null or empty subTotal, for example "",
     * hides both with GONE, while "R$ 10,00" shows both.
     */
    private fun configureSubtotalUi(paymentPixUiModel: PaymentPixUiModel) {
        _binding.tvSubtotalOrderValue.let { textView ->
            textView.text = paymentPixUiModel.paymentOrder.subTotal
            textView.visibility = isVisible(!paymentPixUiModel.paymentOrder.subTotal.isNullOrEmpty())
        }

        _binding.tvSubtotalOrderLabel.visibility =
            isVisible(!paymentPixUiModel.paymentOrder.subTotal.isNullOrEmpty())
    }

    /**
     * Same rule as the subtotal row: both views are hidden when deliveryRate is null or empty.
     */
    private fun configureDeliveryRateUi(paymentPixUiModel: PaymentPixUiModel) {
        _binding.tvDeliveryRateValue.let { textView ->
            textView.visibility = isVisible(!paymentPixUiModel.paymentOrder.deliveryRate.isNullOrEmpty())
            textView.text = paymentPixUiModel.paymentOrder.deliveryRate
        }

        _binding.tvDeliveryRateLabel.visibility =
            isVisible(!paymentPixUiModel.paymentOrder.deliveryRate.isNullOrEmpty())
    }

    /**
     * Same rule for discount: the value and the label appear together only when discount has text.
     */
    private fun configureDiscountUi(paymentPixUiModel: PaymentPixUiModel) {
        _binding.tvDiscountValue.let { textView ->
            textView.visibility =
                isVisible(!paymentPixUiModel.paymentOrder.discount.isNullOrEmpty())
            textView.text = paymentPixUiModel.paymentOrder.discount
        }

        _binding.tvDiscountLabel.visibility = isVisible(!paymentPixUiModel.paymentOrder.discount.isNullOrEmpty())
    }

    private fun addListener() {
        // A tap on the end compound drawable copies the Pix code
        _binding.etPixCode.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    val rawX = event.rawX
                    // compoundDrawables[2] is the right-hand drawable. A release counts as a tap
                    // on it when x lies within the drawable's width of the field's right edge; for
                    // example, with right 1000 and width 48, any rawX of 952 or more copies the
                    // code.
                    if (rawX >= _binding.etPixCode.right - _binding.etPixCode.compoundDrawables[2].bounds.width()
                    ) {
                        onCopyClipboardAndShowMessage()
                        // Returning true consumes the tap; the false below lets the EditText
                        // handle every other touch normally.
                        return true
                    }
                }
                return false
            }
        })
    }

    private fun setUpAdapter() {
        _binding.rvItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = OrderReviewAdapter()
        }
    }

    private fun onCopyClipboardAndShowMessage() {
        // The copied text is whatever the field currently holds, which is the qrCodePix set by the
        // observer.
        ClipboardUtil.setClipboard(context = this, _binding.etPixCode.text.toString())
        _binding.iCopiedCode.visibility = View.VISIBLE
        // The confirmation view hides itself 3000 ms after each copy.
        _binding.iCopiedCode.postDelayed({ _binding.iCopiedCode.visibility = View.GONE }, 3000)
    }

    /**
     * Replaces the copy-and-paste area with the expired-payment message and relabels the main
     * button as go back.
     */
    private fun configureViewToExpiredPayment() {
        _binding.tvCopyAndPasteTitle.text = getString(R.string.payment_do_not_realized)
        _binding.tvCopyAndPasteCodeDescription.text = getString(R.string.try_again_payment_pix)
        _binding.etPixCode.visibility = View.GONE
        _binding.tvHowTo.visibility = View.GONE
        _binding.ivHowTo.visibility = View.GONE
        _binding.tvRealizePayment.visibility = View.GONE
        _binding.iExpiredPayment.visibility = View.VISIBLE
        _binding.btnCopyOrBack.text = getString(R.string.go_back)
    }

    private fun goToReceiptActivity() {
        addFinishLoadingExplosaoSucesso(
            _binding.animationView,
            object : AnimationListern {
                override fun startAnimation() {
                }

                // The receipt is opened with a NORMAL menu type, the PAYMENT_SUCCESS result, the
                // view model's commandId and FROM_CARRINHO set to false.
                override fun finishAnimation() {
                    val receiptIntent = Intent(
                        this@PaymentPixActivity,
                        ComprovanteActivity::class.java
                    )
                    receiptIntent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
                    receiptIntent.putExtra(
                        ComprovanteActivity.RES_PAYMENT,
                        PAYMENT_SUCCESS
                    )
                    receiptIntent.putExtra(ComprovanteActivity.IDCOMANDA, _viewModel.commandId)
                    receiptIntent.putExtra(ComprovanteActivity.FROM_CARRINHO, false)
                    startActivity(receiptIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    AnimationsCustomUtil.startAnimationFade(
                        _binding.animationView,
                        300
                    )
                    // The local order is removed through SharedLocalBD.excluirPedido only after
                    // the receipt has been started, and finish then removes this screen from the
                    // back stack.
                    SharedLocalBD.excluirPedido(this@PaymentPixActivity)
                    finish()
                }
            })
    }

    /**
     * The dialog receives InfoType.FROM_PIX_SCREEN as its arguments, and the tag identifies it in
     * the fragment manager.
     */
    private fun showPaymentPixInformation() {
        val dialogFragment = PaymentPixDialogFragment()
        dialogFragment.arguments =
            PaymentPixDialogFragment.createArguments(InfoType.FROM_PIX_SCREEN)
        dialogFragment.show(supportFragmentManager, "paymentPixDialogFragment")
    }

    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Maps a condition to a visibility constant; GONE also frees the view's space in the layout,
     * unlike INVISIBLE.
     */
    private fun isVisible(visible: Boolean): Int {
        return if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        const val PAYMENT_SUCCESS = "SUCCESS"
        const val COMMAND_ID = "commandId"
        const val SCREEN_TYPE = "screen_type"

        /**
         * Builds the intent that onCreate expects, with the command id as an Int and the screen
         * type as the enum extra. When addFlags is true, NO_HISTORY keeps this screen off the back
         * stack once the user leaves it.
         */
        fun newInstance(
            context: Context,
            screenType: ScreenType,
            commandId: Int,
            addFlags: Boolean
        ): Intent {
            return Intent(context, PaymentPixActivity::class.java).apply {
                putExtra(COMMAND_ID, commandId)
                putExtra(SCREEN_TYPE, screenType)
                if (addFlags) {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                }
            }
        }
    }

    override fun onClickPaymentPix() {

    }

}
