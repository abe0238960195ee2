/*
 * Lets the user pick a delivery date and then a time from an Agendamento, using two
 * AgendamentoAdapter lists that update redraws from dataPos and horarioPos. show must supply the
 * Agendamento before the view is created, since onViewCreated and update read it; a null
 * Agendamento shows two empty lists. Each tap changes one position and calls update, which
 * rebuilds both lists and the button state. The listener hears the final choice when the button is
 * pressed and hears any dismissal through onDismiss.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Agendamento
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.adapter.AgendamentoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.adapter.OnAgendamentoListener
import ralvirix.voceqpad.com.br.ralvirix.util.day
import ralvirix.voceqpad.com.br.ralvirix.util.dayOfWeek
import ralvirix.voceqpad.com.br.ralvirix.util.month

/**
 * Lists the available dates of an Agendamento and, for the chosen date, its times. The button
 * hands the date and the position of the time in its horarios to the listener; it stays disabled
 * until a time is chosen.
 */
class AgendarEntregaBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set through set. While it is null, neither the choice nor the dismissal is reported.
     */
    private var listener: OnAgendarEntregaBottomSheetClickListener? = null
    private var agendamento: Agendamento? = null
    /**
     * dataPos is an index into datasDisponiveis and starts at the first date. horarioPos is an
     * index into that date's horarios and stays null until a time is tapped.
     */
    private var dataPos = 0
    private var horarioPos: Int? = null

    fun set(listener: OnAgendarEntregaBottomSheetClickListener) {
        this.listener = listener
    }

    /**
     * Both choices are reset on every call, so reopening starts on the first date with no time
     * chosen. The isAdded check keeps the fragment from being added a second time while it is
     * already showing.
     */
    fun show(agendamento: Agendamento, fragmentManager: FragmentManager) {
        this.agendamento = agendamento
        dataPos = 0
        horarioPos = null
        if (!isAdded) show(fragmentManager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_agendar_entrega, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val datas = agendamento?.datasDisponiveis ?: arrayListOf()
        val button = view.findViewById<Button>(R.id.bottom_sheet_agendar_entrega_button)

        // Both adapters start with no data; the update call at the end of onViewCreated fills them
        // once they are attached.
        val horariosAdapter = AgendamentoAdapter(null, object : OnAgendamentoListener {
            override fun onItemClickListener(itemData: AgendamentoAdapter.ItemData, position: Int) {
                horarioPos = position
                update(view, button)
            }
        })
        val datasAdapter = AgendamentoAdapter(null, object : OnAgendamentoListener {
            override fun onItemClickListener(itemData: AgendamentoAdapter.ItemData, position: Int) {
                // Another date has other times, so the chosen time is dropped.
                dataPos = position
                horarioPos = null
                update(view, button)
            }
        })
        view.findViewById<RecyclerView>(R.id.bottom_sheet_agendar_entrega_datas).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = datasAdapter
        }
        view.findViewById<RecyclerView>(R.id.bottom_sheet_agendar_entrega_horarios).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = horariosAdapter
        }
        // A tap does nothing when no time is chosen or when dataPos is past the end of the list,
        // for example with an empty datasDisponiveis.
        button.setOnClickListener {
            val horario = horarioPos
            if (horario != null && dataPos < datas.size) {
                listener?.onAgendarButtonClick(datas[dataPos], horario)
            }
        }
        update(view, button)
    }

    /**
     * Rebuilds both lists in full on every call. A date shows its weekday plus a "day de month"
     * text, which is blank when data is null. Times come from the date at dataPos and are empty
     * when that index does not exist. Example: with dataPos 1 and horarioPos 0, the second date
     * and its first time are marked selected, and the button is enabled at full alpha; otherwise
     * it is disabled at half alpha.
     */
    private fun update(view: View, button: Button) {
        val datas = agendamento?.datasDisponiveis ?: arrayListOf()
        (view.findViewById<RecyclerView>(R.id.bottom_sheet_agendar_entrega_datas).adapter as AgendamentoAdapter)
            .updateValues(datas.mapIndexed { i, data ->
                AgendamentoAdapter.ItemData(
                    data.data?.dayOfWeek(),
                    data.data?.let { "${it.day()} de ${it.month()}" } ?: "",
                    i == dataPos
                )
            })
        (view.findViewById<RecyclerView>(R.id.bottom_sheet_agendar_entrega_horarios).adapter as AgendamentoAdapter)
            .updateValues(datas.getOrNull(dataPos)?.horarios.orEmpty().mapIndexed { i, horario ->
                AgendamentoAdapter.ItemData(subtitle = horario.horario, isSelected = i == horarioPos)
            })
        button.isEnabled = horarioPos != null
        button.alpha = if (button.isEnabled) 1f else 0.5f
    }

    /**
     * Reported whenever the dialog is dismissed, whatever closed it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onAgendarEntregaDismiss()
    }

    companion object {
        private const val TAG = "AgendarEntregaBottomSheet"
    }
}
