/*
 * Pickup modalities with integer codes 1–5; each value differs from its ordinal.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

enum class ModalidadeRetirada(val value: Int) {
    LOCAL(1),
    VIAGEM(2),
    ENTREGA(3),
    DELIVERY(4),
    KILO(5)
}
