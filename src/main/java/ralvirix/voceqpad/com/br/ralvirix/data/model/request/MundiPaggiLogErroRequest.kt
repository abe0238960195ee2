/*
 * Error log body with a data string and an integer error type, keyed "Dados" and "TipoErro".
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MundiPaggiLogErroRequest(@SerializedName("Dados") var dados: String, @SerializedName("TipoErro") var tipoErro: Int): Serializable
