/*
 * Extends BaseResponse with a required EnderecoDeliveryId and a nullable list of EnderecoLocal
 * that is null unless a list is given.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import ralvirix.voceqpad.com.br.ralvirix.data.model.EnderecoLocal

data class AdicionarEnderecoResponse(
    @SerializedName("EnderecoDeliveryId")
    val enderecoDeliveryId: Int,
    @SerializedName("Enderecos")
    val enderecos: List<EnderecoLocal>? = null
): BaseResponse()
