/*
 * Holds only ComandaId; it is not Serializable and, lacking data, compares by identity.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

class AvaliarRecusarRequest(
    var ComandaId: Int
)
