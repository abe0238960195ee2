package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Each SerializedName gives the JSON key; both fields default when the payload omits them.
 */
class ObterBandeirasDisponiveisResponse(
        @SerializedName("Bandeiras") var bandeiras: ArrayList<String>? = null,
        @SerializedName("UsuarioIdMundiPagg") var usuarioIdMundiPagg: String? = "") : BaseResponse()
