package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.util.ArrayList

/**
 * Property names double as JSON keys; both fields default when the payload omits them.
 */
class ObterBandeirasDisponiveisResponse(
        var Bandeiras: ArrayList<String>? = null,
        var UsuarioIdMundiPagg: String? = "") : BaseResponse()
