package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * Property names match the JSON keys exactly because no field carries a SerializedName annotation.
 * Nullable fields and the defaults on payment and fee fields cover values that may be absent.
 */
class Pedido(
        var ComandaBalcaoId: Int,
        var ModalidadeRetiradaId: Int,
        var ModalidadeRetiradaValor: Double,
        var LocalEntrega: String,
        var Data: String,
        var Avaliacao: Int,
        var EmAndamento: Boolean,
        var ValorPago: Double,
        var ValorDesconto: Double,
        var PedidoItems: ArrayList<PedidoItem>,
        var Estorno: Boolean,
        var Estabelecimento: Estabelecimento,
        var Cpf: String?,
        var DataComprovante: String,
        var DataAgendamento: String?,
        var BandeiraCartao: String,
        var NumeroCartao: String,
        var StatusPagamento: Int,
        var ImagemCartao: String?,
        var PagarNaEntrega: Boolean? = false,
        var NumeroChamada: Int,
        var DescontoValorModalidadeRetirada: Double? = 0.0,
        var ValorTaxaServico: Double? = 0.0) : ListItem() {

    /**
     * Every order reports TYPE_EVENT, so a list adapter switching on getType treats all orders as
     * one row kind.
     */
    override fun getType(): Int {
        return TYPE_EVENT
    }
}
