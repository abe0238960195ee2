/*
 * A bottom-sheet callback whose state-change and slide handlers are both empty, so it reacts to no
 * sheet event.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetCookiesCallback : BottomSheetBehavior.BottomSheetCallback(){
    override fun onStateChanged(bottomSheet: View, newState: Int) { }

    override fun onSlide(bottomSheet: View, slideOffset: Float) { }

}
