/*
 * Lets the user pick a Brazilian address through a Places autocomplete fragment, then
 * reverse-geocodes the chosen point and opens the address form filled in with it. startUI restyles
 * the fragment's search field, turns its search icon into a back button and limits results to
 * country BR. On selection the loading animation starts and searchPostaCode runs the Geocoder on a
 * background thread. The first result becomes an Endereco on the UI thread, and 2000 ms later
 * CadastroEnderecoActivity opens with it and this screen finishes. onPause hides the animation.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.endereco.places

import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.google.android.gms.common.api.Status
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment
import com.google.android.gms.location.places.ui.PlaceSelectionListener
import com.google.android.gms.maps.model.LatLng

import java.io.IOException
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_google_place.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.endereco.CadastroEnderecoActivity

class PlaceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_google_place)
        startUI()

    }

    private fun startUI() {
       // The cast is non-null, so the layout must contain this fragment. The search field and icon
       // are looked up inside the fragment's own view with safe calls, so their styling is skipped
       // if either is missing.
       val fragment = fragmentManager.findFragmentById(R.id.placeAutoCompleteFragment) as PlaceAutocompleteFragment
        val fragmentSearch = fragment.getView()?.findViewById<EditText>(R.id.place_autocomplete_search_input)

        val imgDelete = fragment.getView()?.findViewById<ImageView>(R.id.place_autocomplete_search_button)

        // The search button is reused as a back button
        imgDelete?.setImageResource(R.drawable.abc_ic_ab_back_material)
        imgDelete?.setOnClickListener {
            onBackPressed()
        }
        fragmentSearch?.gravity = Gravity.CENTER
        fragmentSearch?.textSize = 14.0f
        // fromHtml renders the bracketed part of the hint in bold.
        fragmentSearch?.hint = Html.fromHtml("Digite seu endereço <b>(com o número)")


        // Only places in Brazil are suggested.
        fragment.setFilter(AutocompleteFilter.Builder()
            .setCountry("BR")
            .build())

        fragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place?) {

                // The animation starts before the null check, so a null place leaves it running
                // with nothing opened.
                initLoadingExplosao(animation_view_icon)
                if (place != null) {
                    searchPostaCode(place.latLng)
                }
            }

            override fun onError(status: Status?) {

            }

        })
    }

    override fun onPause() {
        super.onPause()
        animation_view_icon.visibility = View.GONE
    }

    private fun searchPostaCode(latlng: LatLng) {
        val geocoder = Geocoder(this)
        // getFromLocation blocks, so it runs on a new thread, and its result goes back to the UI
        // thread through runOnUiThread.
        Thread {
        // Geocoder may return null or an empty list when no address is found, or fail with an I/O
        // error; either way nothing opens and the loading animation keeps playing until onPause
        // hides it.
        val addresses = try {
            // At most one result is asked for, so only addresses[0] is read below.
            geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1)
        } catch (e: IOException) {
            null
        }
        runOnUiThread {
        if (addresses == null || addresses.isEmpty()) return@runOnUiThread

       // Address parts may be null when the geocoder lacks them. The coordinates come from the
       // selected place, not from the geocoded address.
       val endereco = Endereco(
            addresses[0].thoroughfare,
            addresses[0].subThoroughfare,
            addresses[0].postalCode,
            addresses[0].subLocality,
            addresses[0].subAdminArea,
            addresses[0].adminArea,
            addresses[0].countryName,
            "",
            "",
            null,
            latlng.latitude.toString(),
            latlng.longitude.toString(),
           null,
       false,
           null)

       // Give the loading animation time to play before opening the address form
       Handler().postDelayed({
            // The form reads the address under "adicao_endereco" and gets 1 under "IsEdicao".
            // finish removes this screen, so going back from the form skips it.
            Intent(this, CadastroEnderecoActivity::class.java).run {
                putExtra("adicao_endereco", endereco)
                putExtra("IsEdicao", 1 as Serializable)
                startActivity(this)
                finish()
            }
        }, 2000)
        }
        }.start()
    }
}
