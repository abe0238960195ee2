// Stand-in for the legacy Places API's AutocompleteFilter (com.google.android.gms.location.places, not served at
// any version here): the country that PlaceAutocompleteFragment keeps its answers to.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    /** ISO 3166 country code, or null for any country. */
    public String getCountry() {
        return country;
    }

    /**
     * This builder sets only a country; the Places API builder also sets a type filter.
     */
    public static final class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
