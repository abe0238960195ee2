/*
 * Handles the CVV dialog's confirm button. Empty text puts an error on the field and sends nothing
 * to responde. Any other text, even blanks, is passed to responde before the dialog is dismissed.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.DialogInterface
import android.widget.EditText

class CvvConfirmListener(
    private val input: EditText,
    private val responde: (String) -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val value = input.text.toString()

        if (value.isEmpty()) {
            input.error = "CVV inválido"
        } else {
            responde(value)
            dialog?.dismiss()
        }
    }
}
