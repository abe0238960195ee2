/*
 * Pairs a Local string, empty by default, with a nullable EstabelecimentoCupomPromocional list;
 * not a data class, so equality is by identity.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LocalEstabelecimentosCupomPromocional(
        @SerializedName("Local") val local: String = ""
        , @SerializedName("Estabelecimentos") val estabelecimentos: List<EstabelecimentoCupomPromocional>? = null
): Serializable
