/*
 * Maps one JSON item object to fields that all have defaults, so any constructor argument may be
 * left out.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only valor is non-nullable, a Double defaulting to 0.0; descricao is the only field defaulting
 * to null.
 */
data class ItensItem(

        @SerializedName("Descricao") val descricao: String? = null,
        @SerializedName("Codigo") val codigo: String? = "",
        @SerializedName("Nome") val nome: String? = "",
        @SerializedName("Valor") val valor: Double = 0.0,
        @SerializedName("ValorDelivery") val valorDelivery: Double? = 0.0,
        @SerializedName("Delivery") val delivery: Boolean? = false,
        @SerializedName("Quantidade") val quantidade: Int? = 0,
        @SerializedName("GrupoId") val grupoId: Int? = 0
): Serializable
