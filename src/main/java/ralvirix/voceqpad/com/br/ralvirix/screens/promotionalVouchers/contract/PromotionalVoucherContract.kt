/*
 * Declares the MVP pair for the promotional voucher screen. The presenter loads vouchers, handles
 * the filter tap and redeems a voucher. The view shows progress, errors, snackbars, the redeemed
 * count, the voucher list and the toolbar mode.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.contract

import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.model.PromotionalVoucherViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

class PromotionalVoucherContract {

    interface ContractPresenter<T : View> : Presenter<T> {
        fun getVouchers()
        fun onFilterTap()
        /**
         * Takes the Android card view together with the voucher, matching the view parameter of
         * updateVoucherRedeemed.
         */
        fun redeemVoucher(containerView: android.view.View, voucher: PromotionalVoucherViewModel)
    }

    interface ContractView : View {
        fun showProgress(show: Boolean)
        fun showError(message: String)
        fun showSenakBarTop(msg: String, sucess: Boolean, color: Int? = null)
        fun updateRedeemedVoucherCount(count: String)
        fun updateVouchers(list: ArrayList<PromotionalVoucherViewModel>)
        fun changeToolbar(redeemedView: Boolean)
        fun updateVoucherRedeemed(view: android.view.View, voucher: PromotionalVoucherViewModel)
    }
}
