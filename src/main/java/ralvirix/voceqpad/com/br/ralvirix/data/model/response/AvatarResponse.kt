/*
 * Holds the photo id returned for an avatar, and the class can be Java-serialized.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AvatarResponse(
    @SerializedName("FotoId") val fotoId: String
) : BaseResponse(), Serializable
