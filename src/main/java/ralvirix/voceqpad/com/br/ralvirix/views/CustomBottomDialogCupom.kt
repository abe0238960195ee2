/*
 * A BottomSheetDialog subclass that adds nothing beyond its constructor taking a context.
 */
package ralvirix.voceqpad.com.br.ralvirix.views

import android.content.Context

import com.google.android.material.bottomsheet.BottomSheetDialog

class CustomBottomDialogCupom(context: Context): BottomSheetDialog(context)
