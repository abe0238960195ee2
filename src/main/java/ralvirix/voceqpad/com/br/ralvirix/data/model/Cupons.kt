/*
 * Holds one coupon as read from JSON by Gson, with each property taken from the key named in its
 * SerializedName annotation. The nullable group after the MODALIDADE marker carries a separate
 * value, maximum, minimum and value type for the pickup mode, and any of these may be absent. It
 * can be written with Java serialization and takes part in ItemView through type, which defaults
 * to 0.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.util.ItemView

/**
 * Expirado and both dates stay as raw strings with no parsing here, and tipoValor and
 * tipoValorCupomModalidadeRetirada are plain Ints left uninterpreted by this class.
 */
class Cupons (/*CUPOM*/
        @SerializedName("CupomId")
        val cupomId: Int,
        @SerializedName("Nome")
        val nome: String,
        @SerializedName("BreveDescricao")
        val breveDesc: String,
        @SerializedName("Descricao")
        val descricao: String,
        @SerializedName("Expirado")
        val expirado: String,
        @SerializedName("Valor")
        val valor: Double,
        @SerializedName("ValorMaximo")
        val valorMaximo: Double,
        @SerializedName("DataAdicionado")
        val dataAdicionado: String,
        @SerializedName("DataExpiracao")
        val dataExpiracao: String,
        @SerializedName("TipoValorCupom")
        val tipoValor: Int,
        /*MODALIDADE*/
        @SerializedName("ValorCupomModalidadeRetirada")
        val valorCupomModalidadeRetirada: Double?,
        @SerializedName("ValorMaximoCupomModalidadeRetirada")
        val valorMaximoCupomModalidadeRetirada: Double?,
        @SerializedName("ValorMinimoCupomModalidadeRetirada")
        val valorMinimoCupomModalidadeRetirada: Double?,
        @SerializedName("TipoValorCupomModalidadeRetirada")
        val tipoValorCupomModalidadeRetirada: Int?,
        override val type: Int = 0) : Serializable, ItemView
