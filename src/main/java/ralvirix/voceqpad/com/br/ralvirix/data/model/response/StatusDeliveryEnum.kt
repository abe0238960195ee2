/*
 * Gives each delivery status an integer code, from 1 to 5 in declaration order.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

enum class StatusDeliveryEnum(val value: Int) {
    EnviandoPedidoLoja(1),
    PedidoEntregueRestaurante(2),
    EmPreparo(3),
    SaiuEntrega(4),
    Entregue(5)
}
