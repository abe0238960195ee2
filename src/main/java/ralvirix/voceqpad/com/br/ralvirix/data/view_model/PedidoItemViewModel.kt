/*
 * Describes one order line, the type PedidoLocalDB hands to storage. Its fields are mutable and
 * start at zero, empty or false. Callers either fill them in after the empty constructor or use
 * the full constructor.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.view_model

import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import java.io.Serializable

class PedidoItemViewModel : Serializable {

	/**
	 * Neither constructor sets this field, so it stays null unless assigned directly; observacao
	 * is likewise left empty.
	 */
	var produtoItem: ProdutosItem? = null
	var produtoId: Int? = 0
	var produtoCodigoKilo: String? = ""
	var produtoNome: String? = ""
	var descricao: String? = ""
	var observacao: String = ""
	var acompanhamentoTexto: String = ""
	var precoEmbalagem: Double? = 0.0
	var delivery: Boolean? = false
	var cupomId: Int? = 0
	var pontos: Double? = 0.0
	var nivel: Double? = 0.0
	var fidelidadeModeloPontosId: Int? = 0
	var fidelidadeProdutoPremioId: Int? = 0
	var categoriaId: Int? = 0
	var quantidade: Int = 0
	var acompanhamentos: MutableList<AcompanhamentoItemViewModel>? = null
	var preco: Double = 0.0
	var quantidadeFracionada: Boolean = false
	var freteGratis: Boolean = false

	constructor() {
		/* Construtor vazio */
	}

	/**
	 * Delegates to this() first, so the field initializers run, and then each argument overwrites
	 * its field; codigoKilo lands in produtoCodigoKilo.
	 */
	constructor(
		produtoNome: String?,
		descricao: String?,
		produtoId: Int?,
		codigoKilo: String?,
		quantidade: Int,
		acompanhamentos: MutableList<AcompanhamentoItemViewModel>?,
		preco: Double,
		acompanhamentoTexto: String,
		precoEmbalagem: Double = 0.0,
		delivery: Boolean = false,
		quantidadeFracionada: Boolean = false,
		cupomId: Int = 0,
		pontos: Double? = 0.0,
		nivel: Double? = 0.0,
		fidelidadeModeloPontosId: Int? = 0,
		fidelidadeProdutoPremioId: Int? = 0,
		categoriaId: Int? = 0,
		freteGratis: Boolean = false
	) : this() {
		// For example, a call with only the eight required arguments leaves precoEmbalagem at 0.0,
		// delivery, quantidadeFracionada and freteGratis false, and cupomId and the loyalty ids at
		// 0.
		this.descricao = descricao
		this.produtoNome = produtoNome
		this.produtoCodigoKilo = codigoKilo
		this.produtoId = produtoId
		this.quantidade = quantidade
		this.acompanhamentos = acompanhamentos
		this.preco = preco
		this.acompanhamentoTexto = acompanhamentoTexto
		this.precoEmbalagem = precoEmbalagem
		this.delivery = delivery
		this.cupomId = cupomId
		this.quantidadeFracionada = quantidadeFracionada
		this.pontos = pontos
		this.nivel = nivel
		this.fidelidadeModeloPontosId = fidelidadeModeloPontosId
		this.fidelidadeProdutoPremioId = fidelidadeProdutoPremioId
		this.categoriaId = categoriaId
		this.freteGratis = freteGratis
	}
}
