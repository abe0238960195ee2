/*
 * Holds display values for one restaurant as mutable properties; every field except id defaults to
 * empty text, false or null, so a restaurant can be created from an id alone.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model

import com.google.android.gms.maps.model.LatLng

/**
 * A plain class, not a data class, so equality is by identity.
 */
class RestaurantViewModel(
                          var id: Int?,
                          var image: String = "",
                          var distance: String = "",
                          var name: String = "",
                          var addressStreet: String = "",
                          var addressState: String = "",
                          var isVoucherEnabled: Boolean = false,
                          var isWithdrawEnabled: Boolean = false,
                          var isdeliveryEnabled: Boolean = false,
                          var location: LatLng? = null

)
