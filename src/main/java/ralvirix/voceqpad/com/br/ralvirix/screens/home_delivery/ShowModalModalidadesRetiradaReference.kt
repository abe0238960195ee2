/*
 * Function object whose invocation calls modalidadeRetirada on the held HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class ShowModalModalidadesRetiradaReference(private val act: HomeDeliveryActivity) : () -> Unit {

    override fun invoke() {
        act.modalidadeRetirada()
    }
}
