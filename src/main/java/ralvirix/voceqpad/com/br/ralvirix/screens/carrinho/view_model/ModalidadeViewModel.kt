/*
 * Pairs a ModalidadesRetiradaItem with a selected flag; the item is fixed at construction, while
 * selecionado can change later.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model

import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem

class ModalidadeViewModel {

    var selecionado: Boolean
    val modalidadesRetiradaItem: ModalidadesRetiradaItem

    constructor(modalidadesRetiradaItem: ModalidadesRetiradaItem, selecionado: Boolean) {
        this.modalidadesRetiradaItem = modalidadesRetiradaItem
        this.selecionado = selecionado
    }
}
