/*
 * Reply carrying the ComandaIntegrada flag from JSON, which defaults to false when absent.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VerificarComandaKiloResponse(
	@SerializedName("ComandaIntegrada")
	val comandaIntegrada: Boolean = false
) : BaseResponse(), Serializable
