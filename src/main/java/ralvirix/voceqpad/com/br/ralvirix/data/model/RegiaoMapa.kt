/*
 * Holds a map region as minimum and maximum latitude and longitude read from JSON keys; each bound
 * is nullable and defaults to 0.0.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RegiaoMapa(
    @SerializedName("LatitudeMin")
    val latitudeMin: Double? = 0.0,
    @SerializedName("LongitudeMin")
    val longitudeMin: Double? = 0.0,
    @SerializedName("LatitudeMax")
    val latitudeMax: Double? = 0.0,
    @SerializedName("LongitudeMax")
    val longitudeMax: Double? = 0.0
): Serializable
