package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName gives the JSON key, so changing one breaks parsing.
 */
class ObterNumeroChamadaResponse(@SerializedName("NumeroChamada") var numeroChamada: Int, @SerializedName("Cancelado") var cancelado: Boolean?): BaseResponse()
