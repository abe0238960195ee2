/*
 * Zero-argument function object that shows the geolocation error text in the activity's current
 * dialog.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.widget.TextView

import ralvirix.voceqpad.com.br.ralvirix.R

class DialogEnderecosErrorLambda(private val act: HomeDeliveryActivity) : () -> Unit {
    override fun invoke() {
        // If act.dialog is null, or it has no TextView with textViewErrorId, the ?. chain stops
        // and no text is set.
        act.dialog?.findViewById<TextView>(act.textViewErrorId)?.text = act.getString(R.string.text_geolocation_error)
    }
}
