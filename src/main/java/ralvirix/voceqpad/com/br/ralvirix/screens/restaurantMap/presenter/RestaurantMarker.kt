/*
 * Pairs the options for one map pin with the restaurant it represents, as given to the view
 * through updateMarkers.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter

import com.google.android.gms.maps.model.MarkerOptions
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model.RestaurantViewModel

class RestaurantMarker(var markerOptions: MarkerOptions, var restaurant: RestaurantViewModel)
