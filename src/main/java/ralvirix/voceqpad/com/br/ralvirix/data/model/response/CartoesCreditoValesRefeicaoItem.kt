/*
 * Describes one credit-card or meal-voucher card entry parsed by Gson. Every parameter has a
 * default, so Kotlin also emits a no-argument constructor, and any JSON key that is missing keeps
 * its default here.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class CartoesCreditoValesRefeicaoItem(
    @SerializedName("Dados")
    val dados: String = "",
    @SerializedName("TipoCartao")
    val tipoCartao: Int = 0,
    @SerializedName("Desconto")
    val desconto: Boolean = false,
    @SerializedName("ValorDesconto")
    val valorDesconto: Int = 0,
    @SerializedName("Ativo")
    val ativo: Boolean = false,
    @SerializedName("Bandeira")
    val bandeira: String = "",
    @SerializedName("ValorMaximo")
    val valorMaximo: Int = 0,
    @SerializedName("CartaoId")
    val cartaoId: Int = 0,
    @SerializedName("Imagem")
    val imagem: String = ""
)
