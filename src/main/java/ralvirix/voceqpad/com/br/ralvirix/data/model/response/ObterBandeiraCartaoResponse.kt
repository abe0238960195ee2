package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName gives the capitalised JSON key.
 */
class ObterBandeiraCartaoResponse(
        @SerializedName("Bandeira") var bandeira: String,
        @SerializedName("Url") var url: String) : BaseResponse()
