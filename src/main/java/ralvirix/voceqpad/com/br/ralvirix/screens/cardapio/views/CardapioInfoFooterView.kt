/*
 * Scrollable footer that fills a fixed layout from one Estabelecimento: contacts, location with a
 * map image, opening hours, a grid of listaBandeiras and a distance label. Each constructor
 * inflates the same layout into this view and then creates a UIUtil, so both exist before any
 * binding. Data enters only through set, which stores the establishment and then runs the section
 * helpers one after another. Every helper reads the stored field rather than taking a parameter,
 * so set must assign it before calling them. Calling set again overwrites the sections it reaches.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.adapter.BandeirasDisponiveisAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.WrappingGridView

class CardapioInfoFooterView : NestedScrollView {

    /**
     * Created by initUI in every constructor; setupLocalizacao uses it to load the map image.
     */
    private lateinit var uiUtil: UIUtil
    /**
     * Null until the first set call.
     */
    private var estabelecimento: Estabelecimento? = null

    /**
     * Each constructor repeats inflate then initUI, so the children and the helper exist however
     * the view is created.
     */
    constructor(context: Context) : super(context) {
        NestedScrollView.inflate(getContext(), R.layout.view_cardapio_info_footer, this)
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        NestedScrollView.inflate(getContext(), R.layout.view_cardapio_info_footer, this)
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        NestedScrollView.inflate(getContext(), R.layout.view_cardapio_info_footer, this)
        initUI()
    }

    private fun initUI() {
        uiUtil = UIUtil(context)
    }

    private fun setupContatos() {
        val textTelefone = this.findViewById<TextView>(R.id.cardapio_info_footer_text_telefone)
        textTelefone.text = estabelecimento?.contato.toString()

        val textEmail = this.findViewById<TextView>(R.id.cardapio_info_footer_text_email)
        // A missing establishment or contact leaves the email text empty instead of showing null.
        textEmail.text = estabelecimento?.contato?.email ?: ""
    }

    private fun setupLocalizacao() {
        // With no location the whole section is left as it was, keeping text from any earlier set
        // call.
        val localizacao = estabelecimento?.localizacao ?: return
        // Once a location exists, latitude and longitude must be non-null, or !! throws here
        // before the map or address is shown.
        val lat = localizacao.latitude!!
        val lon = localizacao.longitude!!

        val ivMapa = this.findViewById<ImageView>(R.id.cardapio_info_footer_iv_mapa)
        uiUtil.showMapsImage(lat, lon, ivMapa)

        val textEndereco = this.findViewById<TextView>(R.id.cardapio_info_footer_text_endereco)
        textEndereco.text = localizacao.endereco

        val textCidade = this.findViewById<TextView>(R.id.cardapio_info_footer_text_cidade)
        textCidade.text = localizacao.cidade
    }

    private fun setupHorarios() {
        // Clearing runs before the null check, so an establishment without hours ends with an
        // empty list.
        this.findViewById<LinearLayout>(R.id.cardapio_info_footer_linear_horarios).removeAllViews()
        val listaHorarios = estabelecimento?.horarioFuncionamentoTexto ?: return

        for (item in listaHorarios) {
            // Inflated with no parent, so the row is attached only by the addView below.
            val itemHorario = RelativeLayout.inflate(context, R.layout.item_horario_funcionamento, null)

            val textDia = itemHorario.findViewById<TextView>(R.id.text_dia)
            val textHora = itemHorario.findViewById<TextView>(R.id.text_horario)

            // Only rows flagged hoje get primaryColor; with three entries where only the second is
            // today, just that row is highlighted.
            if (item.hoje) {
                textDia.setTextColor(resources.getColor(R.color.primaryColor))
                textHora.setTextColor(resources.getColor(R.color.primaryColor))
            } else {
                textDia.setTextColor(resources.getColor(R.color.cinzaEscuro))
                textHora.setTextColor(resources.getColor(R.color.cinzaEscuro))
            }

            textDia.text = item.dia
            textHora.text = item.hora

            // Rows are appended; the rows from any earlier set() call were cleared above.
            val linearHorarios = this.findViewById<LinearLayout>(R.id.cardapio_info_footer_linear_horarios)
            linearHorarios.addView(itemHorario)
        }

    }

    private fun setupBandeiras() {
        val listaBandeirasAceitas = estabelecimento?.listaBandeiras
        val gridViewBandeirasDisponiveis = findViewById<WrappingGridView>(R.id.cardapio_info_footer_gvBandeiras)
        // listaBandeiras must be non-null, or this throws; each set installs a new adapter,
        // replacing the previous one.
        gridViewBandeirasDisponiveis.adapter = BandeirasDisponiveisAdapter(context, listaBandeirasAceitas!!)
    }

    private fun setupDistancia() {
        val textDistancia = this.findViewById<TextView>(R.id.cardapio_info_footer_distancia)

        // A distance that prints as 2.5 shows "2.5 km"; a null distance hides the label with GONE,
        // so it takes no space.
        if (estabelecimento?.localizacao?.distancia != null) {
            textDistancia.visibility = View.VISIBLE
            textDistancia.text = estabelecimento?.localizacao?.distancia.toString() + " km"
        } else {
            textDistancia.visibility = View.GONE
        }
    }

    /**
     * A failure in an earlier helper, such as the !! checks in setupLocalizacao, stops the later
     * sections from being filled.
     */
    fun set(estabelecimento: Estabelecimento) {
        this.estabelecimento = estabelecimento

        setupContatos()
        setupLocalizacao()
        setupHorarios()
        setupBandeiras()
        setupDistancia()
    }

}
