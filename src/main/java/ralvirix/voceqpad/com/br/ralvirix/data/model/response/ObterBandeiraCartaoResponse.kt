package ralvirix.voceqpad.com.br.ralvirix.data.model.response

/**
 * No SerializedName here, so the JSON keys must match the capitalised property names exactly.
 */
class ObterBandeiraCartaoResponse(
        var Bandeira: String,
        var Url: String) : BaseResponse()
