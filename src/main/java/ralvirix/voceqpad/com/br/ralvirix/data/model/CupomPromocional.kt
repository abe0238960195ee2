/*
 * Describes a promotional coupon parsed from JSON: its id, code, title, description, numeric
 * value, image reference and a clicked flag.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CupomPromocional(
    @SerializedName("Id") val cupomId: Int? = 0,
    @SerializedName("Codigo") val codigo: String? = "",
    @SerializedName("Titulo") val titulo: String? = "",
    @SerializedName("Descricao") val descricao: String? = "",
    @SerializedName("Valor") val valor: Double? = 0.0,
    @SerializedName("Clicado") val clicado: Boolean = false,
    @SerializedName("Imagem") val imagem: String? = ""
): Serializable
