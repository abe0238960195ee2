/*
 * Holds a user's points card read from JSON by Gson, with each property bound to its capitalized
 * key through @SerializedName. Because the class is Serializable, every Premio in premiosVitrine
 * must also be serializable when the object is written.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * textoMotivacional, dataExpiracao and premiosVitrine have no default, so Kotlin callers must pass
 * them, while the nullable fields keep defaults.
 */
data class Cartela (
    @SerializedName("PontosUsuario") val pontosUsuario: Double = 0.0,
    @SerializedName("LimitePontos") val limitePontos: Double = 0.0,
    @SerializedName("TextoMotivacional") val textoMotivacional: String,
    @SerializedName("ValidadeEmDias") val validadeEmDias: Int = 0,
    @SerializedName("PrazoMinimoValidadeEmDias") val prazoMinimoValidadeEmDias: Int? = 0,
    @SerializedName("DataExpiracao") val dataExpiracao: String,
    @SerializedName("PremiosVitrine") val premiosVitrine: List<Premio>?,
    @SerializedName("DiasParaExpiracao") val diasParaExpiracao: Int? = 0,
    @SerializedName("ParaInativar") val paraInativar: Boolean? = false,
    @SerializedName("ParaExpirar") val paraExpirar: Boolean? = false
):Serializable
