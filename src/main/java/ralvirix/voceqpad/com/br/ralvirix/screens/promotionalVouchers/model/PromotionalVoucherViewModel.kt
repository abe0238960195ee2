/*
 * Mutable holder for one promotional voucher as shown on screen, including its redeemed state and
 * redeem code.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.model

class PromotionalVoucherViewModel(

        var id: Int?,
        var name: String = "",
        var price: String = "",
        var description: String = "",
        var image: String = "",
        var isRedeemed: Boolean = false,
        var redeemNumber: String = ""
)
