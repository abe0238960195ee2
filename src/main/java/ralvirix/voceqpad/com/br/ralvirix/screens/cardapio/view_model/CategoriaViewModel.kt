/*
 * Immutable holder for a category name and three boolean flags.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.view_model

class CategoriaViewModel(val nome: String, val promocional: Boolean, val cupom: Boolean, val premio: Boolean)
