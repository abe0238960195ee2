package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

/**
 * Define o comportamento de agendamento para um fluxo de checkout.
 */
enum class AgendamentoCarrinhoMode {
    /** Agendamento opcional. */
    OPTIONAL,

    /** Agendamento obrigatório. */
    REQUIRED
}
