package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

data class AvatarResponse(
    val FotoId: String
) : BaseResponse(), Serializable
