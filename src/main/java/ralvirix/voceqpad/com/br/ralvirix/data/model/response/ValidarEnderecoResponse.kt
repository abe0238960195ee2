/*
 * Reads one nullable flag from EnderecoValido, so a missing key leaves it null.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ValidarEnderecoResponse(@SerializedName("EnderecoValido") val enderecoValido: Boolean?) : BaseResponse(), Serializable
