/*
 * Maps store JSON keys such as NomeEstabelecimento and ModalidadesRetirada onto nullable
 * properties, with the menu layout defaulting to TipoLayoutCardapio.INSALATA.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * modalidadesRetirada has no default, so callers must always pass it and no no-argument
 * constructor exists.
 */
class EstabelecimentoVitrine(
    @SerializedName("NomeEstabelecimento") val nome: String? = "",
    @SerializedName("EstabelecimentoId") val id: Int? = 0,
    @SerializedName("CardapioCorredor") val cardapioCorredor: Boolean? = false,
    @SerializedName("NomeAplicativo") val nomeApp: String? = "",
    @SerializedName("ModalidadesRetirada") val modalidadesRetirada: MutableList<ModalidadesRetiradaItem>?,
    @SerializedName("TipoLayoutCardapio") val tipoLayoutCardapio: TipoLayoutCardapio? = TipoLayoutCardapio.INSALATA
) : Serializable
