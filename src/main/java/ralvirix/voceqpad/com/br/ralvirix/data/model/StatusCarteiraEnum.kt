/*
 * Status codes held in value, which is the ordinal plus one: Inativado has ordinal 1 but value 2.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class StatusCarteiraEnum(val value: Int) {
    Ativo(1),
    Inativado(2),
    Finalizado(3),
    Expirado(4),
    ExpiradoPorInatividade(5),
    FinalizadaPorConsumo(6),
    FinalizadaPorMovimentacaoInvalida(7)
}
