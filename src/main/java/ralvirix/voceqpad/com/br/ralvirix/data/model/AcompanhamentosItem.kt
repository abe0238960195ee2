/*
 * Describes a group of add-on options read from JSON: its name, minimum and maximum selection
 * counts, a checkbox flag, an integer calculation type and the nested ItensItem list.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AcompanhamentosItem(

        @SerializedName("Maximo")
        val maximo: Int? = 0,

        @SerializedName("Itens")
        val itens: List<ItensItem>?,

        @SerializedName("Checkbox")
        val checkbox: Boolean? = false,

        @SerializedName("Minimo")
        val minimo: Int? = 0,

        @SerializedName("Nome")
        val nome: String? = "",

        @SerializedName("TipoCalculoCustomizacao")
        val tipoCalculoCustomizacao: Int? = 0
) : Serializable
