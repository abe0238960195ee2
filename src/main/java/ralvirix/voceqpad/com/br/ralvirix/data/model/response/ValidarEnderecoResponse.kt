package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

/**
 * Nullable so that a missing EnderecoValido stays distinguishable from false.
 */
data class ValidarEnderecoResponse(val EnderecoValido: Boolean?) : BaseResponse(), Serializable
