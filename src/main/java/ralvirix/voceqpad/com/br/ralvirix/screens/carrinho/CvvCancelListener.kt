/*
 * Dialog button listener that only dismisses the dialog, and does nothing when the dialog
 * reference is null.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.content.DialogInterface

class CvvCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
