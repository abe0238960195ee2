// Stand-in for the legacy Places API's Place (com.google.android.gms.location.places, not served at any version
// here): the place that PlaceAutocompleteFragment found, by its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only coordinates here; the Places API Place also has a name and an address.
 */
public class Place {
    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
