/*
 * Shows a home screen of five tappable areas, each forwarding its tap to a method of the hosting
 * HomeDeliveryActivity, and keeps no state of its own. Listeners are attached in onViewCreated,
 * once the inflated view exists.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class GiraffasFragment : Fragment() {

    companion object {

        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        /**
         * Creates the fragment without an arguments Bundle.
         */
        fun newInstance() = GiraffasFragment()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_giraffas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here, not in onCreateView, because initActions looks up children through view,
        // which is null until onCreateView has returned.
        initActions()
    }

    /**
     * The host must be a HomeDeliveryActivity, but each cast runs only on a tap, so any other host
     * throws ClassCastException at that moment.
     */
    fun initActions() {
        view!!.findViewById<LinearLayout>(R.id.btn_retirar_loja).setOnClickListener {

            var activity = activity as HomeDeliveryActivity
            activity.retirarNaLoja()
            // Runs after the host has switched to store pickup, and clears the saved selected
            // address by storing null.
            SharedLocalBD.setEnderecoSelecionado(context, null)
        }

        view!!.findViewById<LinearLayout>(R.id.btn_pedir_delivery).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.pedirDelivery()
        }

        view!!.findViewById<RelativeLayout>(R.id.view_restaurants).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.showRestaurantMap()
        }

        view!!.findViewById<RelativeLayout>(R.id.view_cupom).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.validateGoToVouchers()
        }

        view!!.findViewById<RelativeLayout>(R.id.view_fale_conosco).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.faleConosco()
        }
    }

}
