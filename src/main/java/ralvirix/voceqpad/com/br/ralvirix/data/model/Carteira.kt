/*
 * Wallet snapshot read from capitalized JSON keys: balance, status text and status id, wallet id,
 * and a points list.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field has a default, so missing keys keep 0.00, "", 0 or null. As a plain class it has no
 * generated equals or copy.
 */
class Carteira(
    @SerializedName("Saldo") val saldo: Double? = 0.00,
    @SerializedName("StatusCarteira") val statusCarteira: String? = "",
    @SerializedName("StatusCarteiraId") val statusCarteiraId: Int? = 0,
    @SerializedName("CarteiraId") val carteiraId: Int? = 0,
    @SerializedName("Pontuacoes") val pontuacoes: List<PontosCarteira>? = null,
) : Serializable
