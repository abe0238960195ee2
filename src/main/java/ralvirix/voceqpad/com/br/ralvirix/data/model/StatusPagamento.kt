/*
 * Codes in value start at 1, so NEGADO is 1, not 0.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class StatusPagamento(val value: Int) {
    NEGADO(1),
    PENDENTE(2),
    APROVADO(3),
    TIMEOUT(4)
}
