/*
 * Holds a latitude and longitude pair sent under Latitude and Longitude. Both are nullable but
 * start at 0.0, so an unset instance reports the point 0.0, 0.0 rather than null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CoordenadasRequest(

        @SerializedName("Latitude")
        var latitude: Double? = 0.0,

        @SerializedName("Longitude")
        var longitude: Double? = 0.0

) : Serializable {

    override fun toString(): String {
        return "CoordenadasRequest(" +
                "latitude=$latitude, " +
                "longitude=$longitude)"
    }
}
