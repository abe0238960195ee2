/*
 * Shows Pix instructions with one button. The button's text and whether the dialog can be
 * cancelled depend on the InfoType that createArguments put in the arguments. The tap goes to
 * PaymentPixDialogViewModel, and the fragment observes its onClickButtonOk LiveData. A true value
 * calls the host activity's onClickPaymentPix, if the activity implements the interface, and then
 * dismisses the dialog.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.InfoType
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixDialogViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.ViewModelFactory

/**
 * Explains how to pay with Pix. OK tells the host screen (a PaymentPixDialogCallbackInterface)
 * through onClickPaymentPix and closes the dialog.
 */
class PaymentPixDialogFragment : DialogFragment() {

    private lateinit var _viewModel: PaymentPixDialogViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_payment_pix_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment through ViewModelFactory, so each new dialog gets its own model.
        _viewModel = ViewModelProvider(this, ViewModelFactory()).get(PaymentPixDialogViewModel::class.java)

        // Opened right after a Pix order is placed, the dialog is the way on to the payment, so
        // it cannot be dismissed without OK.
        val infoType = arguments?.getSerializable(INFO_TYPE) as? InfoType
        isCancelable = infoType != InfoType.FROM_INITIAL_PAYMENT
        view.findViewById<Button>(R.id.btn_payment_pix_dialog_ok).apply {
            // Missing or unreadable arguments give a null InfoType, which counts as not initial:
            // the dialog is cancelable and shows the plain OK text.
            text = getString(if (infoType == InfoType.FROM_INITIAL_PAYMENT) R.string.pix_dialog_go_to_payment else R.string.pix_dialog_ok)
            setOnClickListener { _viewModel.onClickListener(it) }
        }

        // Observed with the view's lifecycle, so no callback arrives once the view is gone. A
        // false value does nothing.
        _viewModel.onClickButtonOk.observe(viewLifecycleOwner, Observer { isClicked ->
            if (isClicked) {
                (activity as? PaymentPixDialogCallbackInterface)?.onClickPaymentPix()
                dismiss()
            }
        })
    }

    companion object {
        private const val INFO_TYPE = "info_type"

        /**
         * The result is meant to be set as the fragment's arguments before showing; onViewCreated
         * reads the key back.
         */
        fun createArguments(infoType: InfoType): Bundle = Bundle().apply { putSerializable(INFO_TYPE, infoType) }
    }
}
