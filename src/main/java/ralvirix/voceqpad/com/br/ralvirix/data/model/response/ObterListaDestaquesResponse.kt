/*
 * Holds the DestaqueItem list parsed from the Destaques key.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ralvirix.voceqpad.com.br.ralvirix.data.model.DestaqueItem

/**
 * The list defaults to null, which also yields a no-argument constructor for deserialization.
 */
class ObterListaDestaquesResponse(
        @SerializedName("Destaques")
        val destaques: List<DestaqueItem>? = null) : BaseResponse(), Serializable
