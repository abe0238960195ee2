/*
 * Groups accompaniment items under a name, with minimum and maximum selection bounds.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model

class AcompanhamentoViewModel(
    val minimo: Int?,
    val maximo: Int?,
    val nome: String?,
    val itensAdicionados: ArrayList<AcompanhamentoItemViewModel> = ArrayList(),
    val tipoCalculoCustomizacao: Int? = 0
) {

    /**
     * The group is required when minimo is above zero: 1 gives true and 0 gives false; a null
     * minimo throws.
     */
    val isObrigatorios: Boolean
        get() = minimo!! > 0

}
