/*
 * Holds one product read from JSON: each annotated property is filled from the PascalCase key
 * given in its @SerializedName. The class implements Serializable, so instances can go through
 * Java serialization.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProdutosItem(
    @SerializedName("Descricao")
    val descricao: String? = "",
    @SerializedName("Acompanhamentos")
    val acompanhamentos: List<AcompanhamentosItem>,
    @SerializedName("Id")
    val id: Int? = 0,
    @SerializedName("CodigoAdHoc")
    val codigoAdHoc: String? = "",
    @SerializedName("CupomId")
    val cupomId: Int? = 0,
    @SerializedName("Nome")
    val nome: String? = "",
    @SerializedName("Valor")
    val valor: Double = 0.0,
    @SerializedName("ValorPromocional")
    val valorPromocional: Double? = 0.0,
    @SerializedName("ValorEmbalagem")
    val valorEmbalagem: Double = 0.0,
    @SerializedName("Delivery")
    val delivery: Boolean = false,
    @SerializedName("Imagem")
    val imagem: String? = "",
    @SerializedName("ImagemPremio")
    val imagemPremio: String? = "",
    @SerializedName("PromocaoInativada")
    val promocaoInativada: Boolean? = false,
    @SerializedName("Promocional")
    val promocional: Boolean? = false,
    @SerializedName("Pontos")
    val pontos: Double? = 0.0,
    @SerializedName("Nivel")
    val nivel: Double? = 0.0,
    @SerializedName("FidelidadeModeloPontosId")
    val fidelidadeModeloPontosId: Int? = 0,
    @SerializedName("FidelidadeProdutoPremioId")
    val fidelidadeProdutoPremioId: Int? = 0,
    @SerializedName("ExibirApartirDe")
    val exibirApartirDe: Boolean? = false,
    @SerializedName("ValorApartirDe")
    val valorApartirDe: Double? = 0.0,
    var categoriaId: Int? = 0,
    @SerializedName("LimiteCompraProdutosCupom")
    val limiteCompraProdutosCupom: Int? = 0,
    @SerializedName("FreteGratis")
    val freteGratis: Boolean = false
): Serializable
