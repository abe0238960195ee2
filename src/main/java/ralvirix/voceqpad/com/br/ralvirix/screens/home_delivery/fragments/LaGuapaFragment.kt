/*
 * Shows a home screen with a two-coloured HTML heading and four tappable areas that forward to
 * methods of the hosting HomeDeliveryActivity. onViewCreated sets the heading first, then attaches
 * the listeners, and both steps need the view from onCreateView.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity

class LaGuapaFragment : Fragment() {

    companion object {

        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        fun newInstance() = LaGuapaFragment()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_la_guapa, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
        initActions()
    }

    private fun setup() {
        view!!.findViewById<TextView>(R.id.tv_recompensa).text = Html.fromHtml("<font color=#000000>COLECIONE  </font><font color=#B59152>SELOS</font><font color=#000000> E VEJA O QUE VOC\u00ca PODE </font><font color=#B59152>GANHAR</font><font color=#000000>!</font>")
    }

    fun initActions() {

        // Each listener casts the host only when tapped, so any host other than
        // HomeDeliveryActivity fails with ClassCastException at the tap.
        view!!.findViewById<RelativeLayout>(R.id.view_delivery_pedir).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.pedirDelivery()
        }

        // Here view_restaurants calls retirarNaLoja, whereas in GiraffasFragment the same id opens
        // the restaurant map.
        view!!.findViewById<RelativeLayout>(R.id.view_restaurants).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.retirarNaLoja()
        }

        view!!.findViewById<Button>(R.id.button_pedir_agora).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.btPedirAgora()
        }

        view!!.findViewById<RelativeLayout>(R.id.view_fidelidade).setOnClickListener {
            var activity = activity as HomeDeliveryActivity
            activity.fidelidade()
        }
    }

}
