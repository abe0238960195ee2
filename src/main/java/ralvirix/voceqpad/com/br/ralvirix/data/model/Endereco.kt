/*
 * Holds one address read from or written to JSON. Gson maps each property to a capitalized key,
 * such as Endereco for rua and Selecionado for isSelected, and Serializable lets instances pass
 * through Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, equality covers every property, including the mutable isSelected and
 * idEndereco, so changing them changes equals and hashCode.
 */
data class Endereco(
    @SerializedName("Endereco") val rua: String? = "",
    @SerializedName("Numero") val numero: String? = "",
    @SerializedName("Cep") val cep: String? = "",
    @SerializedName("Bairro") val bairro: String? = "",
    @SerializedName("Cidade") val cidade: String? = "",
    @SerializedName("Estado") val estado: String? = "",
    @SerializedName("Pais") val pais: String? = "",
    @SerializedName("Complemento") val complemento: String? = "",
    @SerializedName("Referencia") val referencia: String? = "",
    @SerializedName("TipoEndereco") val tipoEndereco: Int? = null,
    @SerializedName("Latitude") var latitude: String? = "",
    @SerializedName("Longitude") val longitude: String? = "",
    @SerializedName("Id") var idEndereco: Int? = null,
    @SerializedName("Selecionado") var isSelected: Boolean = false,
    @SerializedName("IdLocal") var idLocal:Int? = 0
) : Serializable
