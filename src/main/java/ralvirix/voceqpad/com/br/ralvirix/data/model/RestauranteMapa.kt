package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Dados de um restaurante exibido no mapa de restaurantes.
 */

class RestauranteMapa(
    @SerializedName("Id")
    val restauranteId: Int = 0,
    @SerializedName("Nome")
    val nome: String = "",
    @SerializedName("Imagem")
    val imagem: Imagem?,
    @SerializedName("Localizacao")
    val localizacao: Localizacao?,
    @SerializedName("Delivery")
    val delivery: Boolean? = false,
    @SerializedName("RetirarLoja")
    val retirarLoja: Boolean? = false,
    @SerializedName("PossuiPromocao")
    val possuiPromocao: Boolean? = false
) : Serializable
