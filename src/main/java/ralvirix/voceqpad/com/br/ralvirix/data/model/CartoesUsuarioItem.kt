/*
 * Groups an optional list of cards under one type string read from JSON.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

data class CartoesUsuarioItem (

	@SerializedName("Tipo") val tipo : String = "",
	@SerializedName("Cartoes") val cartoes : List<CartoesItem>?
)
