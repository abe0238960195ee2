/*
 * Holds the Estabelecimento list from the Restaurantes key together with the integer Total and
 * Ultimo values.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. A missing key
 * then keeps a null list and 0 for both integers.
 */
class ObterEstabelecimentosDeliveryResponse(
        @SerializedName("Restaurantes")
        val restaurantes: List<Estabelecimento>? = null,
        @SerializedName("Total")
        var total: Int? = 0,
        @SerializedName("Ultimo")
        var ultimo: Int? = 0) : BaseResponse(), Serializable
