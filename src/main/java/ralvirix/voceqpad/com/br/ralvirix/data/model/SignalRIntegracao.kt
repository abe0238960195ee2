/*
 * Gson model pairing a ComandaId with a Senha, both required integers with no defaults.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SignalRIntegracao(
    @SerializedName("ComandaId")
    val comandaId: Int,
    @SerializedName("Senha")
    val senha: Int
):Serializable
