/*
 * Wraps one CartoesItem in a holder whose item is fixed at construction.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.view_model

import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem

class CartaoViewModel {

    val cartaoItem: CartoesItem

    constructor(cartaoItem: CartoesItem) {
        this.cartaoItem = cartaoItem
    }
}
