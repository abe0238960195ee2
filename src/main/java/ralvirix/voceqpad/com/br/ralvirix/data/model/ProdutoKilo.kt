/*
 * Holds one product record that Gson fills from JSON. Each property reads the capitalized key
 * named in its annotation, with key Codigo feeding id. Serializable allows Java serialization of
 * instances.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Keys absent
 * from the JSON therefore keep these defaults, while an explicit null still reaches the nullable
 * properties.
 */
data class ProdutoKilo(
    @SerializedName("Descricao")
    val descricao: String? = "",
    @SerializedName("Codigo")
    val id: String? = "",
    @SerializedName("Nome")
    val nome: String? = "",
    @SerializedName("Valor")
    val valor: Double = 0.0,
    @SerializedName("Imagem")
    val imagem: String? = "",
    @SerializedName("QuantidadeFracionada")
    val quantidadeFracionada: Boolean? = false,
    @SerializedName("Quantidade")
    val quantidade: Int? = 0,
    @SerializedName("CupomId")
    val cupomId: Int? = 0,
    @SerializedName("Pontos")
    val pontos: Double? = 0.0,
    @SerializedName("Nivel")
    val nivel: Double? = 0.0,
    @SerializedName("FidelidadeModeloPontosId")
    val fidelidadeModeloPontosId: Int? = 0,
    @SerializedName("FidelidadeProdutoPremioId")
    val fidelidadeProdutoPremioId: Int? = 0
) : Serializable
