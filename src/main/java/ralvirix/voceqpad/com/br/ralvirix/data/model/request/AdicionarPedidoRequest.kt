/*
 * Describes the body of a request that places an order. It holds comanda, payment, card, pickup or
 * delivery, coupon, loyalty, scheduling and service-fee data, plus a Konduto value, client IP and
 * session id. Gson writes each property under the PascalCase key in its @SerializedName, which
 * sits on the backing field so Gson's field reflection finds it. Serializable lets an instance
 * travel whole through Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Konduto

/**
 * Only produtos, konduto, ip and codigoComanda lack defaults, so callers must always supply them.
 * Ids default to 0 and modalidadeRetirada to 1. Three keys differ from their property names:
 * enderecoId goes out as EnderecoDeliveryId, codigoComanda as Codigo, and valorTaxaServicoAdhoc as
 * ValorTaxaServico. Gson leaves null values out of its output unless serializeNulls is enabled.
 */
@Suppress("SpellCheckingInspection")
data class AdicionarPedidoRequest(
    @field:SerializedName("ComandaId")
    val comandaId: Int? = 0,
    @field:SerializedName("Cvv")
    val cvv: String = "",
    @field:SerializedName("Cpf")
    val cpf: Boolean = false,
    @field:SerializedName("Produtos")
    val produtos: List<ProdutosItemRequest>?,
    @field:SerializedName("CartaoId")
    val cartaoId: Int = 0,
    @field:SerializedName("EstabelecimentoId")
    val estabelecimentoId: Int = 0,
    @field:SerializedName("TipoPagamento")
    val tipoPagamento: Int = 0,
    @field:SerializedName("ModalidadeRetirada")
    val modalidadeRetirada: Int = 1,
    @field:SerializedName("EnderecoDeliveryId")
    val enderecoId: Int = 0,
    @field:SerializedName("CupomId")
    val cupomId: Int = 0,
    @field:SerializedName("ModalidadeRetiradaValor")
    val modalidadeRetiradaValor: Double = 0.0,
    @field:SerializedName("ModalidadeRetiradaValorSemSubsidio")
    val modalidadeRetiradaValorSemSubsidio: Double = 0.0,
    @field:SerializedName("BandeiraId")
    val bandeiraId: Int = 0,
    @field:SerializedName("BandeiraAlpeId")
    val bandeiraAlpeId: Int = 0,
    @field:SerializedName("PagarNaEntrega")
    val pagarNaEntrega: Boolean = false,
    @field:SerializedName("Troco")
    val troco: Double = 0.0,
    @field:SerializedName("Konduto")
    var konduto: Konduto?,
    @field:SerializedName("Ip")
    var ip: String?,
    @field:SerializedName("Codigo")
    var codigoComanda: String,
    @field:SerializedName("FidelidadeModeloPontosId")
    var fidelidadeModeloPontosId: Int? = 0,
    @field:SerializedName("SubTotal")
    var subTotal: Double? = null,
    @field:SerializedName("CardapioAdHoc")
    var cardapioAdHoc: Boolean? = null,
    @field:SerializedName("SessionId")
    var sessionId: String? = null,
    @field:SerializedName("Agendamento")
    var agendamento: AgendamentoRequest? = null,
    @field:SerializedName("EstabelecimentoTaxaServicoId")
    var estabelecimentoTaxaServicoId: Int? = 0,
    @field:SerializedName("FidelidadeUsuarioMobileId")
    var fidelidadeUsuarioMobileId: Int? = 0,
    @field:SerializedName("ValorTaxaServico")
    var valorTaxaServicoAdhoc: Double? = null
): Serializable
