/*
 * Describes one payment card read from JSON by Gson through the @SerializedName keys, and it is
 * Serializable so it can be passed as a whole.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so the item can be built with no arguments. tipoCartao reads the
 * TipoPagamento key. Only selecionado, pedirCvv and usoSaldoTaxaEntrega are var, so they can
 * change after parsing.
 */
data class CartoesItem (

	@SerializedName("Dados") val dados : String = "",
	@SerializedName("TipoPagamento") val tipoCartao : Int = 0,
	@SerializedName("Desconto") val desconto : Boolean = false,
	@SerializedName("ValorDesconto") val valorDesconto : Double = 0.0,
	@SerializedName("Ativo") val ativo : Boolean = false,
	@SerializedName("Bandeira") val bandeira : String = "",
	@SerializedName("BandeiraId") val bandeiraId: Int? = 0,

	@SerializedName("BandeiraAlpeId") val bandeiraAlpeId: Int? = 0,
    @SerializedName("ValorMaximo") val valorMaximo: Int = 0,
    @SerializedName("CartaoId") val cartaoId: Int = 0,
	@SerializedName("Imagem") val imagem : String = "",
    @SerializedName("Selecionado") var selecionado : Boolean? = false,
    @SerializedName("PedirCvv") var pedirCvv : Boolean? = false,
    @SerializedName("UsoSaldoTaxaEntrega") var usoSaldoTaxaEntrega : Boolean? = false
):Serializable
