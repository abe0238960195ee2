// Stand-in for the legacy Places API's PlaceAutocompleteFragment (com.google.android.gms.location.places.ui, not
// served at any version here; the Places service is out of reach): a search field and button, whose typed text is
// looked up with android.location.Geocoder, kept to the filter's country, and handed to the listener as a Place.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import ralvirix.voceqpad.com.br.ralvirix.R;

public class PlaceAutocompleteFragment extends Fragment {
    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView button = new ImageView(inflater.getContext());
        button.setId(R.id.place_autocomplete_search_button);
        button.setImageResource(android.R.drawable.ic_menu_search);
        button.setOnClickListener(v -> search());
        input = new EditText(inflater.getContext());
        input.setId(R.id.place_autocomplete_search_input);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search();
                return true;
            }
            return false;
        });
        bar.addView(button);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return bar;
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Looks the typed text up and answers the listener with the first match in the filter's country. */
    private void search() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || listener == null) return;
        String country = filter == null ? null : filter.getCountry();
        try {
            // No suggestion list is shown. The first of up to five geocoder matches that has
            // coordinates and fits the country is chosen for the user, while the Places API
            // fragment opens its own autocomplete screen to pick from.
            List<Address> found = new Geocoder(getActivity()).getFromLocationName(text, 5);
            if (found != null) {
                for (Address address : found) {
                    if (address.hasLatitude() && address.hasLongitude()
                            && (country == null || country.equalsIgnoreCase(address.getCountryCode()))) {
                        listener.onPlaceSelected(new Place(new LatLng(address.getLatitude(), address.getLongitude())));
                        return;
                    }
                }
            }
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for: " + text));
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }
}
