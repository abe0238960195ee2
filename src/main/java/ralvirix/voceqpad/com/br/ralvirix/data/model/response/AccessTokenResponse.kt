/*
 * Extends BaseResponse with two required strings that Gson fills from the AccessToken and
 * UsuarioIdMundiPagg keys.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

data class AccessTokenResponse (
        @SerializedName("AccessToken")
        val accessToken: String,

        @SerializedName("UsuarioIdMundiPagg")
        val usuarioIdMundiPagg: String
): BaseResponse()
