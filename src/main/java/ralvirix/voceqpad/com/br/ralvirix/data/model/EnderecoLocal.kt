/*
 * Links an address Id to an IdLocal, using the same JSON keys as Endereco.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EnderecoLocal(
    @SerializedName("Id") val enderecoId: Int? = 0,
    @SerializedName("IdLocal") var idLocal:Int? = 0
) : Serializable
