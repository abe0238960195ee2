/*
 * Linear layout manager with vertical scrolling turned off, used for the receipt dialog's product
 * list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

class DialogReciboLayoutManager(activity: FragmentActivity?) : LinearLayoutManager(activity) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
