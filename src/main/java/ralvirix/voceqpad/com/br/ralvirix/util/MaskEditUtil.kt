/*
 * Builds a TextWatcher that rewrites the field after every edit. It strips everything but digits,
 * lays them into the mask, writes the result back and puts the cursor at the end. The isUpdating
 * flag stops that write from starting another pass. With a null EditText the watcher does nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Masks for numeric fields: each '#' takes the next digit typed, any other mask character is
 * written in between, e.g. "##/##" turns 1225 into 12/25.
 */
object MaskEditUtil {

    fun mask(ediTxt: EditText?, mask: String): TextWatcher = object : TextWatcher {
        private var isUpdating = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Example with "##/##": typing 1, 2, 2 gives 12/2, and erasing the last 2 leaves 12, since
        // the slash is followed by no digit. Digits beyond the mask's count of '#' are dropped.
        override fun afterTextChanged(s: Editable?) {
            if (isUpdating || ediTxt == null) return
            val digits = unmask(s.toString())
            val masked = StringBuilder()
            var i = 0
            // Stops before a mask character that no digit follows, so erasing never gets stuck.
            for (m in mask) {
                if (i >= digits.length) break
                masked.append(if (m == '#') digits[i++] else m)
            }
            isUpdating = true
            ediTxt.setText(masked)
            ediTxt.setSelection(masked.length)
            isUpdating = false
        }
    }

    // Keeps the digits only.
    fun unmask(s: String): String = s.replace(Regex("[^0-9]"), "")
}
