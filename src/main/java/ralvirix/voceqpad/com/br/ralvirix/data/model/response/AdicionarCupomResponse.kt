/*
 * Adds the integer CupomId key to the fields it inherits from BaseResponse.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class AdicionarCupomResponse(
        @SerializedName("CupomId") val cupomId: Int
): BaseResponse()
