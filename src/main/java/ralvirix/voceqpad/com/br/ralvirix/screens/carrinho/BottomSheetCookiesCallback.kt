/*
 * Supplies a bottom-sheet callback whose slide and state-change hooks are both empty, so attaching
 * it adds no reaction to sheet movement.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetCookiesCallback : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
    override fun onStateChanged(bottomSheet: View, newState: Int) {
    }
}
