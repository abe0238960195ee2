/*
 * Reloads the establishment list when a city is picked in a spinner. The touch listener arms a
 * flag and the selection listener consumes it, so a selection with no touch before it, such as the
 * spinner's initial one, never reaches the presenter.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.listener

import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView

import ralvirix.voceqpad.com.br.ralvirix.data.model.Cidade
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosContract

class SpinnerListener(val presenter: ListaEstabelecimentosContract.ListaEstabelecimentosListener<ListaEstabelecimentosContract.ListaEstabelecimentosView>) : AdapterView.OnItemSelectedListener, View.OnTouchListener {

    // Set on touch so only selections made by the user trigger a reload
    private var userSelect: Boolean = false

    /**
     * Returns false so the spinner still receives and handles the touch itself.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        userSelect = true
        return false
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val selectedItem = parent.getItemAtPosition(position)
        // An item that is not a Cidade yields null, which is passed to the presenter as the city
        // id.
        val cidade = if (selectedItem is Cidade) selectedItem else null
        if (userSelect) {
            presenter.loadListaEstabelecimentos(cidade?.cidadeId)
            // Cleared after each reload, so a later programmatic selection needs a new touch
            // first.
            userSelect = false
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }
}
