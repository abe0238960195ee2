// Stand-in for the legacy Places API's PlaceSelectionListener (com.google.android.gms.location.places.ui, not
// served at any version here): hears the place PlaceAutocompleteFragment found, or why it found none.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
