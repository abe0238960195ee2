/*
 * Holds one validation, for a CPF number read from an EditText.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.widget.EditText

object ValidacaoUtil {

    /**
     * True when the field holds 11 digits (mask characters aside) whose two last digits are the
     * CPF check digits of the nine before them; repeated digits such as 111.111.111-11 fail.
     */
    @Suppress("UNUSED_PARAMETER")
    fun isValidCpf(editText: EditText?, context: Context): Boolean {
        val cpf = MaskEditUtil.unmask(editText?.text?.toString() ?: "")
        if (cpf.length != 11 || cpf.all { it == cpf[0] }) return false
        val d = cpf.map { it - '0' }
        for (n in 9..10) {
            val soma = (0 until n).sumOf { d[it] * (n + 1 - it) }
            // The final % 10 turns a remainder of 10 into digit 0. For 529.982.247-25 the sums are
            // 295 and 347; 2950 % 11 = 2 and 3470 % 11 = 5, which match the last two digits.
            if (soma * 10 % 11 % 10 != d[n]) return false
        }
        return true
    }
}
