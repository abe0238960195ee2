/*
 * Request for delivery establishments, built from cep, numero, an optional texto and localizacao,
 * and the full address.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao

/**
 * totalRegistros defaults to 0 but may be null, and enderecoCompleto is written under the JSON key
 * "Endereco".
 */
data class ObterEstabelecimentosDeliveryRequest(
    @SerializedName("Cep") val cep: String,
    @SerializedName("Numero") val numero: String,
    @SerializedName("Texto") val texto: String?,
    @SerializedName("Localizacao") val localizacao: Localizacao?,
    @SerializedName("TotalRegistros") var totalRegistros: Int? = 0,
    @SerializedName("Endereco") var enderecoCompleto: String
):Serializable
