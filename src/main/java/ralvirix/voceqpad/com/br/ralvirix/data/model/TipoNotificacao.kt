/*
 * Notification type codes in value, each one above its ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class TipoNotificacao(val value: Int) {
    PUSH(1),
    PAINEL(2),
    PRESENCIAL(3),
    VARIAVEL(4)
}
