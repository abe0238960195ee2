/*
 * Holds one order as the server returns it, mapped field by field from capitalized JSON keys
 * through Gson's @SerializedName. The order carries its pickup mode and cost, dates,
 * establishment, call number, paid and discount amounts, items, card and payment details and
 * failure data. It extends BaseResponse, and it implements Serializable so the whole object graph
 * can go through Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel

/**
 * Only notificacaoPedido, erroPagamento, descontoValorModalidadeRetirada and pontosGanhos are var,
 * so they can be changed after parsing; every other field stays as parsed. Java serialization of
 * this object succeeds only if every nested type held here is Serializable too: Estabelecimento,
 * PedidoItem, ProdutoIndisponivel, NotificacaoPedido and ErroPagamento. The data class builds
 * equals, hashCode and copy from all thirty fields, so two orders that differ only in pontosGanhos
 * are unequal.
 */
data class PedidoResponse(@SerializedName("ComandaBalcaoId") val comandaBalcaoId : Int,
                          @SerializedName("NotificacaoPedido") var notificacaoPedido : NotificacaoPedido? = null,
                          @SerializedName("ModalidadeRetiradaId") val modalidadeRetiradaId : Int,
                          @SerializedName("ModalidadeRetiradaValor") val modalidadeRetiradaValor: Double,
                          @SerializedName("LocalEntrega") val localEntrega : String,
                          @SerializedName("Data") val data : String,
                          @SerializedName("DataComprovante") val dataComprovante: String,
                          @SerializedName("DataAgendamento") val dataAgendamento: String?,
                          @SerializedName("ModalidadeId") val modalidadeId : Int,
                          @SerializedName("EmAndamento") val emAndamento : Boolean,
                          @SerializedName("Estabelecimento") val estabelecimento : Estabelecimento,
                          @SerializedName("EstabelecimentoNome") val estabelecimentoNome: String?,
                          @SerializedName("EstabelecimentoEndereco") val estabelecimentoEndereco: String?,
                          @SerializedName("NumeroChamada") val numeroChamada : Int,
                          @SerializedName("ValorPago") val valorPago : Double,
                          @SerializedName("ValorDesconto") val valorDesconto : Double,
                          @SerializedName("PedidoItems") val pedidoItems : List<PedidoItem>,
                          @SerializedName("Cpf") val cpf: String?,
                          @SerializedName("BandeiraCartao") val bandeiraCartao: String?,
                          @SerializedName("NumeroCartao") val numeroCartao: String?,
                          @SerializedName("PagarNaEntrega") val pagarNaEntrega : Boolean? = false,
                          @SerializedName("StatusPagamento") val statusPagamento : Int,
                          @SerializedName("StatusEstabelecimento") val statusEstabelecimento : Int,
                          @SerializedName("TipoFalhaPedido") val tipoFalhaPedido : Int = 0,
                          @SerializedName("TipoPagamento") val tipoPagamento : Int = 0,
                          @SerializedName("ProdutosIndisponiveis") val produtosIndisponiveis : List<ProdutoIndisponivel>? = null,
                          @SerializedName("ErroPagamento") var erroPagamento : ErroPagamento? = null,
                          @SerializedName("DescontoValorModalidadeRetirada") var descontoValorModalidadeRetirada : Double? = 0.0,
                          @SerializedName("PontosGanhos") var pontosGanhos : Double? = 0.0,
                          @SerializedName("ValorTaxaServico") val valorTaxaServico: Double? = 0.0
    ): BaseResponse(), Serializable
