/*
 * Loyalty points models, with integer codes 1–3 held in value.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class ModeloPontosFidelidadeEnum(val value: Int) {
    PRODUTO(1),
    VALORMINIMO(2),
    COMANDA(3)
}
