/*
 * Maps the JSON keys Id and Nome to non-null properties, and equality stays by reference.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EstabelecimentoCupomPromocional(
    @SerializedName("Id") val estabelecimentoId: Int = 0,
    @SerializedName("Nome") val nome: String = ""
) : Serializable
