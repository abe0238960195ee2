/*
 * Function object whose invocation calls aceitarPoliticaCookies on the held HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class OpenBottomSheetCookiesAceitarReference(private val act: HomeDeliveryActivity) : () -> Unit {
    override fun invoke() {
        act.aceitarPoliticaCookies()
    }
}
