/*
 * Function object whose invocation calls aceitarPoliticaPrivacidade on the held
 * HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class OpenBottomSheetPoliticaAceitarReference(private val act: HomeDeliveryActivity) : () -> Unit {
    override fun invoke() {
        act.aceitarPoliticaPrivacidade()
    }
}
