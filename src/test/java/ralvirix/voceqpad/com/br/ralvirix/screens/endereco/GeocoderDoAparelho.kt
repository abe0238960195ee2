/*
 * Robolectric shadow of Geocoder whose name lookups answer from the shared ponto.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.endereco

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The device's geocoder for tests: every typed address lies at [ponto] (null: none is found). */
@Implements(Geocoder::class)
class GeocoderDoAparelho {

    companion object {
        var ponto: Pair<Double, Double>? = null
    }

    /**
     * nome and maximo are not read; the Address returned only carries latitude and longitude, in a
     * pt-BR locale.
     */
    @Implementation
    fun getFromLocationName(nome: String, maximo: Int): List<Address> =
        listOfNotNull(ponto?.let { (lat, lng) -> Address(Locale("pt", "BR")).apply { latitude = lat; longitude = lng } })
}
