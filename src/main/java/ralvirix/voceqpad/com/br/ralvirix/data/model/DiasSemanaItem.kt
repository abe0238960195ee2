/*
 * Holds one weekday's opening and closing times and formats them for display: diaString turns the
 * day number into a short label, and horarioString joins the two times.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DiasSemanaItem (
    @SerializedName("HoraFechamento")
    val horaFechamento: String? ="",
    @SerializedName("HoraAbertura")
    val horaAbertura: String? = "",
    @SerializedName("Dia")
    val dia : Int? = 0
): Serializable {
    fun diaString() : String{
        // 0 maps to seg and so on up to 5 for sab; any other value, null included, gives dom.
        return when(dia) {
            0 -> "seg"
            1 -> "ter"
            2 -> "qua"
            3 -> "qui"
            4 -> "sex"
            5 -> "sab"
            else -> "dom" }
    }

    /**
     * Keeps the first five characters of each time, so 08:00:00 and 18:00:00 give 08:00 às 18:00;
     * a null time or one shorter than five characters throws.
     */
    fun horarioString() : String{
        return horaAbertura!!.substring(0, 5) + " às " + horaFechamento!!.substring(0, 5)
    }
}
