/*
 * Carries one add-on entry in requests. Gson maps each property to a capitalized JSON key, and
 * Serializable lets the object travel in a Bundle or Intent.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because codigo has no default, the class has no no-argument constructor, so Gson leaves keys
 * that are absent from the JSON as null rather than applying the Kotlin defaults.
 */
data class AcompanhamentoRequest(
        @SerializedName("Codigo")
        val codigo: String,
        @SerializedName("Nome")
        val nome: String? = "",
        @SerializedName("Valor")
        val valor: Double? = 0.00,
        @SerializedName("ValorDelivery")
        val valorDelivery: Double? = 0.00,
        @SerializedName("Delivery")
        val delivery: Boolean? = false,
        @SerializedName("Descricao")
        val descricao: String? = "",
        @SerializedName("Quantidade")
        val quantidade: Int? = 0,
        @SerializedName("Habilitado")
        val habilitado: Boolean? = false,
        @SerializedName("Observacao")
        val obs: String? = "",
        @SerializedName("NomeAcompanhamento")
        val nomeAcompanhamento: String? = "",
        @SerializedName("GrupoId")
        val grupoId: Int? = 0) : Serializable
