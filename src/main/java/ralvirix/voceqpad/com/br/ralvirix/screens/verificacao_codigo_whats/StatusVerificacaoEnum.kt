/*
 * Numeric codes 1 to 3 for verification by WhatsApp, SMS or call.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.verificacao_codigo_whats

enum class StatusVerificacaoEnum(val value: Int) {
    whats(1),
    sms(2),
    ligacao(3)
}
