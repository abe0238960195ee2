/*
 * Handles a possibly null Location: a real location goes to the presenter for an address lookup,
 * and null shows the geolocation error in the dialog.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.location.Location
import android.widget.TextView

import ralvirix.voceqpad.com.br.ralvirix.R

class DialogEnderecosLocationLambda(val act: HomeDeliveryActivity) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        if (location != null) {
            act.presenter.getAddressByCurrentLocation(location)
        } else {
            // Same string and same target view as DialogEnderecosErrorLambda; nothing is written
            // when there is no dialog or no matching view.
            act.dialog?.findViewById<TextView>(act.textViewErrorId)?.text = act.getString(R.string.text_geolocation_error)
        }
    }
}
