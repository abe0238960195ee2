/*
 * Names three retirada kinds: AGENDADA, PADRAO and NONE.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

enum class RetiradaTipo {
    AGENDADA,
    PADRAO,
    NONE
}
