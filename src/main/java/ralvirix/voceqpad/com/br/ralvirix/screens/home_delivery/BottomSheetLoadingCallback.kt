/*
 * Bottom sheet callback with empty onSlide and onStateChanged bodies; attaching it leaves the
 * sheet's motion and states to BottomSheetBehavior alone.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetLoadingCallback : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) { }
    override fun onStateChanged(bottomSheet: View, newState: Int) { }
}
