/*
 * A compound view that lets the cart choose between a default option and a scheduled one, for a
 * tipo of RETIRADA or DELIVERY. Each constructor inflates the layout into this view and then wires
 * click handlers through initUI, which ends by calling updateUI. Two state fields, mode and tipo,
 * decide which rows are visible and which strings the titles show, and both of their setters
 * reapply updateUI. Clicks are forwarded to a single listener, and setAgendamento or
 * setTempoPadrão fill the date text afterwards.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.R

class AgendamentoCarrinhoView : LinearLayout {

    /**
     * Null until set(listener) is called; every forwarding site uses a safe call, so clicks before
     * then are ignored.
     */
    private var onAgendamentoCarrinhoClickListener: OnAgendamentoCarrinhoClickListener? = null

    /**
     * Read by updateUI for visibility and by the date text click handler, which accepts taps in
     * REQUIRED mode even when the agendar check is not selected.
     */
    private var mode: AgendamentoCarrinhoMode = AgendamentoCarrinhoMode.OPTIONAL //default value
    /**
     * Picks the string set that updateUI and setTempoPadrão write into the title views.
     */
    private var tipo: AgendamentoCarrinhoTipo = AgendamentoCarrinhoTipo.RETIRADA //default value

    /**
     * The layout is inflated before initUI because the lazy view fields look up these inflated
     * children on first access.
     */
    constructor(context: Context) : super(context) {
        LinearLayout.inflate(this.context, R.layout.view_agendamento_carrinho, this)
        initUI()
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LinearLayout.inflate(this.context, R.layout.view_agendamento_carrinho, this)
        initUI()
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LinearLayout.inflate(this.context, R.layout.view_agendamento_carrinho, this)
        initUI()
        initUI()
    }

    /**
     * Each child lookup is lazy, so it runs once on first use and the result is cached; the first
     * use happens inside initUI.
     */
    private val view_agendamento_carrinho_agendar_check by lazy {
        findViewById<View>(R.id.view_agendamento_carrinho_agendar_check)
    }
    private val view_agendamento_carrinho_retirada_check by lazy {
        findViewById<View>(R.id.view_agendamento_carrinho_retirada_check)
    }
    private val view_agendamento_carrinho_tv_data by lazy {
        findViewById<AppCompatTextView>(R.id.view_agendamento_carrinho_tv_data)
    }
    private val view_agendamento_carrinho_select_button by lazy {
        findViewById<AppCompatButton>(R.id.view_agendamento_carrinho_select_button)
    }
    private val view_agendamento_carrinho_retirada by lazy {
        findViewById<LinearLayout>(R.id.view_agendamento_carrinho_retirada)
    }
    private val view_agendamento_carrinho_agendar by lazy {
        findViewById<LinearLayout>(R.id.view_agendamento_carrinho_agendar)
    }
    private val view_agendamento_carrinho_tv_data_title by lazy {
        findViewById<AppCompatTextView>(R.id.view_agendamento_carrinho_tv_data_title)
    }
    private val view_agendamento_carrinho_retirada_tv_title by lazy {
        findViewById<AppCompatTextView>(R.id.view_agendamento_carrinho_retirada_tv_title)
    }
    private val view_agendamento_carrinho_agendar_tv_title by lazy {
        findViewById<AppCompatTextView>(R.id.view_agendamento_carrinho_agendar_tv_title)
    }

    /**
     * The two check views act as a radio pair: each click selects one, clears the other, then
     * notifies the listener.
     */
    fun initUI() {
        view_agendamento_carrinho_agendar_check.setOnClickListener { _ ->
            view_agendamento_carrinho_agendar_check.isSelected = true
            view_agendamento_carrinho_retirada_check.isSelected = false
            onAgendamentoCarrinhoClickListener?.onAgendarClick()
        }
        view_agendamento_carrinho_retirada_check.setOnClickListener { _ ->
            view_agendamento_carrinho_agendar_check.isSelected = false
            view_agendamento_carrinho_retirada_check.isSelected = true
            onAgendamentoCarrinhoClickListener?.onPadraoClick()
        }
        // Opens the selector only when the agendar check is selected or mode is REQUIRED; in
        // OPTIONAL mode with the retirada check selected, a tap does nothing.
        view_agendamento_carrinho_tv_data.setOnClickListener { _ ->
            if (view_agendamento_carrinho_agendar_check.isSelected || mode == AgendamentoCarrinhoMode.REQUIRED) {
                onAgendamentoCarrinhoClickListener?.onSelectClick()
            }
        }
        // This button is visible only in REQUIRED mode and forwards without any check.
        view_agendamento_carrinho_select_button.setOnClickListener { _ ->
            onAgendamentoCarrinhoClickListener?.onSelectClick()
        }
        updateUI()
    }

    /**
     * Does not touch the date text itself, so text set by setAgendamento or setTempoPadrão
     * survives a mode or tipo change, but the data title is overwritten with the scheduling
     * string.
     */
    private fun updateUI() {
        when (mode) {
            AgendamentoCarrinhoMode.OPTIONAL -> {
                view_agendamento_carrinho_retirada.visibility = View.VISIBLE
                view_agendamento_carrinho_agendar.visibility = View.VISIBLE
                view_agendamento_carrinho_tv_data.visibility = View.VISIBLE
                view_agendamento_carrinho_select_button.visibility = View.GONE
            }
            // REQUIRED hides both choice rows and the date text, leaving only the select button.
            AgendamentoCarrinhoMode.REQUIRED -> {
                view_agendamento_carrinho_select_button.visibility = View.VISIBLE
                view_agendamento_carrinho_retirada.visibility = View.GONE
                view_agendamento_carrinho_agendar.visibility = View.GONE
                view_agendamento_carrinho_tv_data.visibility = View.GONE
            }
        }

        when (tipo) {
            AgendamentoCarrinhoTipo.RETIRADA -> {
                view_agendamento_carrinho_tv_data_title.text = context.getString(R.string.view_agendamento_carrinho_text_data_retirada)
                view_agendamento_carrinho_retirada_tv_title.text = context.getString(R.string.view_agendamento_carrinho_text_retirada_padrao)
                view_agendamento_carrinho_agendar_tv_title.text = context.getString(R.string.view_agendamento_carrinho_text_agendar_retirada)
            }
            AgendamentoCarrinhoTipo.DELIVERY -> {
                view_agendamento_carrinho_tv_data_title.text = context.getString(R.string.view_agendamento_carrinho_text_data_entrega)
                view_agendamento_carrinho_retirada_tv_title.text = context.getString(R.string.view_agendamento_carrinho_text_delivery_padrao)
                view_agendamento_carrinho_agendar_tv_title.text = context.getString(R.string.view_agendamento_carrinho_text_agendar_entrega)
            }
        }
    }

    fun set(mode: AgendamentoCarrinhoMode) {
        this.mode = mode
        updateUI()
    }

    fun set(tipo: AgendamentoCarrinhoTipo) {
        this.tipo = tipo
        updateUI()
    }

    /**
     * Replaces any previous listener; only one is held.
     */
    fun set(onAgendamentoCarrinhoClickListener: OnAgendamentoCarrinhoClickListener) {
        this.onAgendamentoCarrinhoClickListener = onAgendamentoCarrinhoClickListener
    }

    /**
     * Shows the formatted date in place of the select button, even in REQUIRED mode where updateUI
     * hid the text; a later set(mode) call reapplies that mode's visibility and can hide it again.
     */
    fun setAgendamento(date: Date) {
        view_agendamento_carrinho_tv_data.text = date.agendamentoStringFormatted()
        view_agendamento_carrinho_tv_data.visibility = View.VISIBLE
        view_agendamento_carrinho_select_button.visibility = View.GONE
    }

    /**
     * Changes text and title but not visibility, so in REQUIRED mode the preview stays hidden
     * unless setAgendamento made the text visible earlier.
     */
    fun setTempoPadrão(previsao: String) {
        view_agendamento_carrinho_tv_data.text = previsao
        when (tipo) {
            AgendamentoCarrinhoTipo.RETIRADA -> {
                view_agendamento_carrinho_tv_data_title.text = context.getString(R.string.view_agendamento_carrinho_text_tempo_retirada)
            }
            AgendamentoCarrinhoTipo.DELIVERY -> {
                view_agendamento_carrinho_tv_data_title.text = context.getString(R.string.view_agendamento_carrinho_text_tempo_entrega)
            }
            else -> {
            }
        }
    }
}
