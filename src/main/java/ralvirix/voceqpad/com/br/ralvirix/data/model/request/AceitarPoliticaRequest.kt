/*
 * Single-field request body in which the Kotlin property tipo is written to JSON under the key
 * "id".
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AceitarPoliticaRequest (

		@SerializedName("id")
		var tipo: Int

	) : Serializable
