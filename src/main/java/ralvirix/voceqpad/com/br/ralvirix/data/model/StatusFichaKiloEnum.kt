/*
 * Integer codes in value start at 1: Vazia is 1, FechadaApp 4.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class StatusFichaKiloEnum(val value: Int) {
    Vazia(1),
    Aberta(2),
    FechadaSistema(3),
    FechadaApp(4)
}
