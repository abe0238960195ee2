/*
 * Holds one record read from JSON, with its PedidoItem list and its Estabelecimento parsed inside
 * it. Every property is a var, so callers may change fields after parsing. The pedidoItems list
 * and the estabelecimento object are nested, and each has its own JSON mapping. Extending ListItem
 * lets a Pedido sit in a list alongside other ListItem subclasses, and getType reports which kind
 * it is. The six nullable fields, such as cpf and valorTaxaServico, need null checks or an elvis
 * fallback when read.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Each SerializedName gives the JSON key, the property name capitalised.
 * Nullable fields and the defaults on payment and fee fields cover values that may be absent.
 */
class Pedido(
        @SerializedName("ComandaBalcaoId") var comandaBalcaoId: Int,
        @SerializedName("ModalidadeRetiradaId") var modalidadeRetiradaId: Int,
        @SerializedName("ModalidadeRetiradaValor") var modalidadeRetiradaValor: Double,
        @SerializedName("LocalEntrega") var localEntrega: String,
        @SerializedName("Data") var data: String,
        @SerializedName("Avaliacao") var avaliacao: Int,
        @SerializedName("EmAndamento") var emAndamento: Boolean,
        @SerializedName("ValorPago") var valorPago: Double,
        @SerializedName("ValorDesconto") var valorDesconto: Double,
        @SerializedName("PedidoItems") var pedidoItems: ArrayList<PedidoItem>,
        @SerializedName("Estorno") var estorno: Boolean,
        @SerializedName("Estabelecimento") var estabelecimento: Estabelecimento,
        @SerializedName("Cpf") var cpf: String?,
        @SerializedName("DataComprovante") var dataComprovante: String,
        @SerializedName("DataAgendamento") var dataAgendamento: String?,
        @SerializedName("BandeiraCartao") var bandeiraCartao: String,
        @SerializedName("NumeroCartao") var numeroCartao: String,
        @SerializedName("StatusPagamento") var statusPagamento: Int,
        @SerializedName("ImagemCartao") var imagemCartao: String?,
        @SerializedName("PagarNaEntrega") var pagarNaEntrega: Boolean? = false,
        @SerializedName("NumeroChamada") var numeroChamada: Int,
        @SerializedName("DescontoValorModalidadeRetirada") var descontoValorModalidadeRetirada: Double? = 0.0,
        @SerializedName("ValorTaxaServico") var valorTaxaServico: Double? = 0.0) : ListItem() {

    // Overrides the ListItem type hook with a constant, so every Pedido reports TYPE_EVENT
    // whatever its fields hold. Code that branches on this value cannot tell one Pedido from
    // another by it.
    override fun getType(): Int {
        return TYPE_EVENT
    }
}
