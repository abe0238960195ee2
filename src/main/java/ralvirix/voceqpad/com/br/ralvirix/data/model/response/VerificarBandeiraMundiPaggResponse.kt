/*
 * Holds a card brand lookup reply, which Gson parses from JSON for Fuel.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.InputStream
import java.io.Reader

data class VerificarBandeiraMundiPaggResponse(
	val brand: String = "",
	val brandName: String = ""
) {
	class Deserializer : ResponseDeserializable<VerificarBandeiraMundiPaggResponse> {
		/**
		 * The blank instance only supplies the class; fields missing from the JSON keep their
		 * empty-string defaults.
		 */
		override fun deserialize(content: String): VerificarBandeiraMundiPaggResponse
				= Gson().fromJson(content, VerificarBandeiraMundiPaggResponse()::class.java)
	}
}
