/*
 * Wraps one NotificationResponse as an immutable payload, exposed as comprovante.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import ralvirix.voceqpad.com.br.ralvirix.notification.model.NotificationResponse

class MensageBus(val comprovante: NotificationResponse)
