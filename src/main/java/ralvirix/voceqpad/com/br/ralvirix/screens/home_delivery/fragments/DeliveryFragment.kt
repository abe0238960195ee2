/*
 * Builds the delivery home screen by inflating card layouts into the card1, card2 and card3
 * containers of fragment_delivery. It then wires each container, and the order-delivery view, to
 * an action on the host activity. All navigation is delegated to HomeDeliveryActivity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity

class DeliveryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    fun initView() {
        // The cards are inflated with a null parent, so their XML root layout params are not
        // applied, and addView attaches them with default params.
        var v1 = layoutInflater.inflate(R.layout.card_home_delivery_fidelidade, null)
        layoutInflater.inflate(R.layout.card_home_delivery_pedidos, null)
        var v3 = layoutInflater.inflate(R.layout.card_home_delivery_cupons, null)
        var v4 = layoutInflater.inflate(R.layout.card_home_delivery_fale_conosco, null)

        // card1 gets the loyalty card, card2 the coupons card and card3 the contact card, and the
        // listeners below follow the same order.
        requireView().findViewById<RelativeLayout>(R.id.card1).addView(v1)
        requireView().findViewById<RelativeLayout>(R.id.card2).addView(v3)
        requireView().findViewById<RelativeLayout>(R.id.card3).addView(v4)

        // Listeners sit on the containers, so a tap on an inflated card reaches them unless a
        // clickable child view consumes it. The host is cast to HomeDeliveryActivity, so any other
        // host throws ClassCastException on tap.
        requireView().findViewById<RelativeLayout>(R.id.card1).setOnClickListener { (activity as HomeDeliveryActivity).fidelidade() }
        requireView().findViewById<RelativeLayout>(R.id.card2).setOnClickListener { (activity as HomeDeliveryActivity).cupons() }
        requireView().findViewById<RelativeLayout>(R.id.card3).setOnClickListener { (activity as HomeDeliveryActivity).faleConosco() }
        requireView().findViewById<RelativeLayout>(R.id.view_pedir_delivery).setOnClickListener { (activity as HomeDeliveryActivity).pedirDelivery() }
    }

    private fun setupLayout() {

    }

    private fun openMeusPedidos(fragment: DeliveryFragment, view: View) {
        (fragment.activity as HomeDeliveryActivity).meusPedidos()
    }

    private fun openCupons(fragment: DeliveryFragment, view: View) {
        (fragment.activity as HomeDeliveryActivity).cupons()
    }

    private fun openFaleConosco(fragment: DeliveryFragment, view: View) {
        (fragment.activity as HomeDeliveryActivity).faleConosco()
    }

    companion object {
        fun newInstance() = DeliveryFragment()
    }
}
