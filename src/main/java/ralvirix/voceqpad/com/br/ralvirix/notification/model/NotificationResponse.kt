/*
 * Serializable payload of a notification's additional data, filled by Gson and passed along in
 * Intent extras.
 */
package ralvirix.voceqpad.com.br.ralvirix.notification.model

import java.io.Serializable

class NotificationResponse(
    val tipo: Int,
    val comandaId: Long,
    val estabelecimento: String,
    var numeroChamada: Int,
    val usuario: String,
    val dataPedido: String,
    var logo: String
): Serializable
