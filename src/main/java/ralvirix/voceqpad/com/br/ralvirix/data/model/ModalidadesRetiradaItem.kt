/*
 * Pickup modality option parsed from JSON: an integer modality code, a fee, a minimum order value,
 * a variable-fee flag, an unsubsidized value, a disclaimer rule with two text parts, and optional
 * scheduling.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only modalidadeRetirada and valor are non-nullable; modalidadeRetirada is the sole val, so the
 * code stays fixed while every other field can be changed after construction.
 */
data class ModalidadesRetiradaItem(
    @SerializedName("ModalidadeRetirada")
    val modalidadeRetirada: Int = 0,
    @SerializedName("Valor")
    var valor: Double = 0.0,
    @SerializedName("ValorMinimoPedido")
    var valorMinimoPedido: Double? = 0.0,
    @SerializedName("ValorVariavel")
    var valorVariavel: Boolean? = false,
    @SerializedName("ValorSemSubsidio")
    var valorSemSubsidio: Double? = 0.0,
    @SerializedName("ExibirDisclaimer")
    var exibirDisclaimer: Boolean? = false,
    @SerializedName("RegraDisclaimer")
    var regraDisclaimer: Int? = 0,
    @SerializedName("TextoParteUm")
    var textoParteUm: String? = "",
    @SerializedName("TextoParteDois")
    var textoParteDois: String? = "",
    @SerializedName("Agendamento")
    var agendamento: AgendamentoModalidade? = null
) : Serializable {
    // The no-argument form starts with modality 1, unlike the parameter default
    constructor() : this(1, 0.0)
}
