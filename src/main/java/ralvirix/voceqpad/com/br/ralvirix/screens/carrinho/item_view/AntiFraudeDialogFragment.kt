/*
 * Shows a modal anti-fraud notice and reports its acceptance to the server when its button is
 * pressed. Callers should call setDados before the tap, or both ids stay 0 and are sent that way.
 * The ApiClient is built lazily on the first confirmation, using the hosting activity. The dialog
 * closes right after the request is sent, and the request's success and error callbacks do
 * nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.item_view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

class AntiFraudeDialogFragment : DialogFragment() {

    private var avisoAntiFraudeId : Int = 0
    private var comandaId : Int = 0
    /**
     * On first access the fragment must be attached, because a null activity fails the cast.
     */
    private val apiClient by lazy {
        ApiClient().apply {
            init(activity as Context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.custom_dialog_antifraude_aux, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialogAntiFraude()

        requireView().findViewById<Button>(R.id.bt_aviso_antifraude_aux).setOnClickListener {
            confirmarAvisoAntiFraude()
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.DialogWithoutTitle
    }

    fun dialogAntiFraude() {
        dialog?.setContentView(R.layout.custom_dialog_antifraude_aux)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.shape_aviso_antifraude)
        // This transparent drawable replaces the shape resource set on the line before, so the
        // window background ends up transparent.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Taps outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * These are plain fields, not fragment arguments, so they return to 0 if the system recreates
     * the fragment.
     */
    fun setDados(avisoAntiFraudeId: Int, comandaId: Int) {
        this.avisoAntiFraudeId = avisoAntiFraudeId
        this.comandaId = comandaId
    }

    fun confirmarAvisoAntiFraude() {
        apiClient.aceitarAvisoAntiFraude(avisoAntiFraudeId,comandaId,
            { response ->

            },
            { e ->
            })
    }

}
