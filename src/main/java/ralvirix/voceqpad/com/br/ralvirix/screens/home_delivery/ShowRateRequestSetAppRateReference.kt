/*
 * Six-argument function object that forwards its arguments unchanged to the activity's setAppRate.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

class ShowRateRequestSetAppRateReference(private val act: HomeDeliveryActivity)
    : (Boolean, String, String, String, String, Int) -> Unit {

    override fun invoke(alertaAvaliacaoAberto: Boolean,
                        data: String,
                        number: String,
                        comandaId: String,
                        logo: String,
                        estabelecimentoId: Int) {
        // Forwarding is purely by position, so data, comandaId and logo fill whatever the second,
        // fourth and fifth parameters of setAppRate are; reordering breaks it.
        act.setAppRate(alertaAvaliacaoAberto, data, number, comandaId, logo, estabelecimentoId)
    }
}
