/*
 * Holds the Cartela list plus two strings read from the DataMaximaEntrada and
 * DescricaoEncerramentoEntrada keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cartela

/**
 * All three parameters have defaults, so an omitted key leaves a null list or an empty string. An
 * explicit JSON null still yields null.
 */
class ObterFidelidadeResponse(
        @SerializedName("Cartelas")
        val cartelas: List<Cartela>? = null,
        @SerializedName("DataMaximaEntrada")
        val dataMaximaEntrada: String? = "",
        @SerializedName("DescricaoEncerramentoEntrada")
        val descricaoEncerramentoEntrada: String? = "") : BaseResponse(), Serializable
