/*
 * Function object whose invocation calls recusarPoliticaCookies on the held HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class OpenBottomSheetCookiesRecusarReference(private val act: HomeDeliveryActivity) : () -> Unit {
    override fun invoke() {
        act.recusarPoliticaCookies()
    }
}
