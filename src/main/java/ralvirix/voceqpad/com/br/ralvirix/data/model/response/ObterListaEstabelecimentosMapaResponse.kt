/*
 * Carries the list of map restaurants that Gson parses from the Restaurantes key, alongside the
 * BaseResponse fields.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.RestauranteMapa

class ObterListaEstabelecimentosMapaResponse(

    @SerializedName("Restaurantes")
    val restaurantes: List<RestauranteMapa>? = null) : BaseResponse(), Serializable
