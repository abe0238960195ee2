/*
 * Shows a delivery-location form built from an EntregaViewModel passed in the intent, checks
 * required fields and sends them through EntregaPresenter. startIntent packs the edit flag, model
 * and establishment into extras, and onCreate reads them back. initView binds the model's campos
 * list to a LocalEntregaAdapter and renders its orientation and notice texts as HTML. The
 * presenter reports back through showProgress, showSenakBarTop and showSucess. On success the
 * model returns to the caller with RESULT_OK.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_entrega.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.LocalEntregaItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.adapter.LocalEntregaAdapter

class EntregaActivity: BaseActivity(), EntregaContract.UserView {

    /**
     * Created lazily, so the ApiClient is only built and initialised with this activity on the
     * first save.
     */
    private val presenter : EntregaContract.UserActionsListener<EntregaContract.UserView> by lazy {
        EntregaPresenter(this, this, ApiClient().apply {
            init(this@EntregaActivity)
        })
    }

    private var entrega: EntregaViewModel? = null
    private var edicao: Boolean = false
    private var estabelecimento: Estabelecimento? = null
    private var campos: List<LocalEntregaItem>? = null
    private var adapter: LocalEntregaAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entrega)

        setSupportActionBar(toolbar_entrega)

        supportActionBar?.title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Casts to a non-null Boolean, so the intent must carry EDICAO, as startIntent always
        // does.
        edicao = intent.getSerializableExtra(ARGUMENT_EDICAO) as Boolean
        entrega = intent.getSerializableExtra(ARGUMENT_ENTREGA) as EntregaViewModel?
        estabelecimento = intent.getSerializableExtra(ARGUMENT_ESTABELECIMENTO) as Estabelecimento?

        initView()
        initActions()

    }

    fun initActions() {
        bt_salvar_endereco.setOnClickListener {
            validarCampos()
        }
    }

    fun initView() {
        recycler_locais.layoutManager = LinearLayoutManager(this)

        // entrega and its campos, orientacao and atencao must all be non-null, or the !! throws
        // while the screen is built.
        adapter = LocalEntregaAdapter(entrega?.campos!!, edicao, context = this, reciclerView = recycler_locais)
        recycler_locais.adapter = adapter

        text_orientacao.text = toSpanned(entrega?.orientacao!!)
        texto_entrega.text = toSpanned(entrega?.atencao!!)

        if (edicao)
            // Edit mode only changes this label; the save path is the same.
            bt_salvar_endereco.text = "Atualizar"

        // This is the same list the adapter received, so changes made by position are what
        // validarCampos checks and sends.
        campos = entrega?.campos
    }

    companion object {
        const val ARGUMENT_EDICAO = "EDICAO"
        const val ARGUMENT_ENTREGA = "ENTREGA"
        const val ARGUMENT_ESTABELECIMENTO = "ESTABELECIMENTO"

        /**
         * Passing the default null entrega makes initView throw, so callers must supply a model.
         */
        fun startIntent(context: Context,
                        edicao: Boolean = false,
                        entrega: EntregaViewModel? = null,
                        estabelecimento: Estabelecimento? = null): Intent {
            return Intent(context, EntregaActivity::class.java)
                .putExtra(ARGUMENT_EDICAO, edicao)
                .putExtra(ARGUMENT_ENTREGA, entrega)
                    .putExtra(ARGUMENT_ESTABELECIMENTO, estabelecimento)
        }
    }

    private fun validarCampos() {
        // Stops at the first required field whose valor is null or empty, shows its name and sends
        // nothing. A null obrigatorio counts as not required.
        campos!!.forEach { item ->
            if (item.obrigatorio == true && item.valor.isNullOrEmpty()) {
                showSenakBarTop("O campo ${item.campo!!} é obrigatório!", false)
                return
            }
        }

        // estabelecimento must be non-null here or the !! throws.
        presenter.enviarEntrega(estabelecimento?.id!!, campos!!)

    }

    /**
     * position must be a valid index into campos. The item is changed in place, so the model's
     * list sees the new text.
     */
    fun atualizarTextos(texto: String, position: Int) {

        campos!![position].valor = texto
    }

    fun toSpanned(text: String): Spanned {
        // From API 24 the flagged overload is used, and older versions fall back to the
        // single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else

            @Suppress("DEPRECATION")
            Html.fromHtml(text)
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess)
            showSneakBarTop(entrega_main, msg, R.color.sucesso, R.drawable.icn_check_white)
        else
            showSneakBarTop(entrega_main, msg, R.color.erro, R.drawable.iconex)
    }

    override fun showProgress(show: Boolean) {
        if (show)
            initLoadingExplosao(animation_view)
        else
            addFinishLoading(animation_view)
    }

    override fun showSucess() {
        // Waits for the finish animation to end before leaving the screen.
        addFinishLoading(animation_view, object : AnimationListern  {
            override fun startAnimation() {
            }

            override fun finishAnimation() {
                goBackCarrinho()
            }
        })
    }

    fun goBackCarrinho() {
        // Returns the model through the launching intent. Its fields hold the edited values
        // because campos shares its items.
        intent.putExtra(ARGUMENT_ENTREGA, entrega)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as back, and the item is still passed to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
