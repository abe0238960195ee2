/*
 * Holds one selectable accompaniment item: its codes, names, prices, the chosen quantity and a
 * note; it is Serializable, so it can pass through Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

import java.io.Serializable

/**
 * Only obs lacks a default, so every construction must pass it, even as null.
 */
class AcompanhamentoItemViewModel(
    val codigo: String? = "",
    val descricao: String? = "",
    val nome: String? = "",
    var preco: Double = 0.0,
    var precoPromocional: Double = 0.0,
    var quantidade: Int = 0,
    val habilitado: Boolean = true,
    var obs: String?,
    var nomeAcompanhamento: String = "",
    val precoDelivery: Double? = 0.0,
    val delivery: Boolean? = false,
    val grupoId: Int? = 0,
    val tipoCalculoCustomizacao: Int? = 0
) : Serializable
