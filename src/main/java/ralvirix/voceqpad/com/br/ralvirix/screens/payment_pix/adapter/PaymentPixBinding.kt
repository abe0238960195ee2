/*
 * Data binding adapters that switch the Pix screen between its two states with one boolean. True
 * gives the copy-and-paste title, description and copy-code button. False gives the
 * payment-not-made title, the try-again description and a go-back button. isGone toggles any view,
 * and recyclerViewProperties hands the items to the OrderReviewAdapter already set on the list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel

/**
 * Binding adapters of activity_payment_pix. The texts of the expired payment are the ones
 * PaymentPixActivity.configureViewToExpiredPayment sets.
 */
@BindingAdapter("textButtonByScreenType")
fun setTextButtonByScreenType(button: AppCompatButton, isCopyAndPasteCodeScreen: Boolean) {
    button.text = button.context.getString(if (isCopyAndPasteCodeScreen) R.string.pix_copy_code else R.string.go_back)
}

@BindingAdapter("isGone")
fun bindIsGone(view: View, isGone: Boolean) {
    view.visibility = if (isGone) View.GONE else View.VISIBLE
}

@BindingAdapter("descriptionByScreenType")
fun setDescriptionByScreenType(textView: AppCompatTextView, isCopyAndPasteCodeScreen: Boolean) {
    textView.text = textView.context.getString(
        if (isCopyAndPasteCodeScreen) R.string.pix_copy_and_paste_description else R.string.try_again_payment_pix)
}

@BindingAdapter("titleByScreenType")
fun setTitleByScreenType(textView: AppCompatTextView, isCopyAndPasteCodeScreen: Boolean) {
    textView.text = textView.context.getString(
        if (isCopyAndPasteCodeScreen) R.string.pix_copy_and_paste_title else R.string.payment_do_not_realized)
}

/**
 * Does nothing when the list has no OrderReviewAdapter, so the adapter must be attached before
 * binding runs. A null list clears the rows.
 */
@BindingAdapter("recyclerViewProperties")
fun setRecyclerViewProperties(recyclerView: RecyclerView, items: List<PaymentPixItemUiModel>?) {
    (recyclerView.adapter as? OrderReviewAdapter)?.submitList(items)
}
