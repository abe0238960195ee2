/*
 * Function object whose invocation calls modalidadeDelivery on the held HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class ShowModalModalidadesDeliveryReference(private val act: HomeDeliveryActivity) : () -> Unit {

    override fun invoke() {
        act.modalidadeDelivery()
    }
}
