/*
 * Location read from JSON keys Raio, Distancia, Latitude, Longitude, Endereco and Cidade, and it
 * implements Java Serializable.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is nullable; distancia alone defaults to null, the others to zero or an empty
 * string.
 */
data class Localizacao(
    @SerializedName("Raio")
    val raio: Double? = 0.0,
    @SerializedName("Distancia")
    val distancia: Float? = null,
    @SerializedName("Latitude")
    val latitude: Double? = 0.0,
    @SerializedName("Longitude")
    val longitude: Double? = 0.0,
    @SerializedName("Endereco")
    val endereco: String? = "",
    @SerializedName("Cidade")
    val cidade: String? = ""
) : Serializable
