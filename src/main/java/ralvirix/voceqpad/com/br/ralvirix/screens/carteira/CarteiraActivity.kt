/*
 * Shows the user's saved cards and a cash balance, and lets the user add or remove cards. onCreate
 * sets up the toolbar and the hidden removal sheet, then the button actions with a first card
 * load, and then the list adapter, which also gets the presenter. The presenter drives the screen
 * through the UserView methods. A removal request reaches showQuestionRemove, which opens the
 * sheet with excluirCartao as its action, and that call goes to presenter.removeCartao.
 * showRemovidoSucesso and a successful return from card registration both load the cards again.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesUsuarioItem
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.CadastroCartoesActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira.adapter.CartaoCarteiraAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato.CarteiraExtratoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.buildExcluirCartaoBar
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.hide
import ralvirix.voceqpad.com.br.ralvirix.util.show

class CarteiraActivity : BaseActivity(), CarteiraContract.UserView {

    /**
     * Left empty, so a shimmer request has no visible effect on this screen.
     */
    override fun showShimmer(show: Boolean) {
    }

    /**
     * Created on first use, which is the loadCartoes call in initActions. The ApiClient is
     * initialised with this activity before it is passed in.
     */
    private val presenter: CarteiraContract.UserActionsListener<CarteiraContract.UserView> by lazy {
        CarteiraPresenter(this, this, ApiClient().apply { init(this@CarteiraActivity) })
    }

    /**
     * Assigned in onCreate before setupBottomSheet runs. Reading bottomDialog any earlier would
     * touch this uninitialised lateinit and throw.
     */
    private lateinit var bottomSheet: View


    private val bottomDialog by lazy { BottomSheetBehavior.from(bottomSheet) }

    /**
     * Matched in onActivityResult to recognise the return from the card registration screen.
     */
    val REQUEST_REGISTER_CARD = 350

    /**
     * Null until initRecycler runs, so callbacks reach it only through safe calls.
     */
    private var adapter: CartaoCarteiraAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carteira)
        setSupportActionBar(findViewById(R.id.toolbar_extract))

        supportActionBar?.apply {
            title = ""
            setDisplayHomeAsUpEnabled(true)
        }

        bottomSheet = findViewById(R.id.bottom_sheet_excluir_cartao)
        setupBottomSheet()
        bottomDialog.hide()
        initActions()
        initRecycler()


    }

    private fun setupBottomSheet() {

        // Hides the dim background whenever the sheet reaches STATE_HIDDEN, so the overlay goes
        // away however the sheet was closed.
        bottomDialog.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

                if ((newState == BottomSheetBehavior.STATE_HIDDEN)) {
                    findViewById<RelativeLayout>(R.id.view_background).visibility = View.GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The empty listener makes the background clickable, so taps on it are consumed and don't
        // reach the views beneath.
        findViewById<RelativeLayout>(R.id.view_background).setOnClickListener { }

    }

    /**
     * Both the overlay and the sheet view are made visible before the sheet is built for this
     * card, with excluirCartao passed as its action.
     */
    private fun openBottomSheet(cartao: CartoesItem) {
        findViewById<RelativeLayout>(R.id.view_background).visibility = View.VISIBLE
        findViewById<View>(R.id.bottom_sheet_excluir_cartao).visibility = View.VISIBLE
        bottomDialog.buildExcluirCartaoBar(
            bottomSheet,
            cartao,
            ::excluirCartao as (CartoesItem) -> Unit
        )
        bottomDialog.show()
    }


    /**
     * Reached through the reference given to buildExcluirCartaoBar, and only forwards the card to
     * the presenter.
     */
    internal fun excluirCartao(cartao: CartoesItem) {
        presenter.removeCartao(cartao)
    }


    /**
     * This is the first use of presenter, so the load here also creates it. initRecycler runs
     * afterwards.
     */
    private fun initActions() {
        findViewById<MaterialCardView>(R.id.card_saldo_cash).visibility = View.VISIBLE
        presenter.loadCartoes()
        findViewById<RelativeLayout>(R.id.bt_ver_extrato).setOnClickListener { irParaExtrato() }
        findViewById<Button>(R.id.bt_novo_cartao).setOnClickListener { irParaCadastroCartoes() }
    }

    private fun initRecycler() {
        findViewById<RecyclerView>(R.id.recycler_cartoes).layoutManager =
            LinearLayoutManager(this)

        // The adapter starts with an empty list that showCartoes fills. The presenter is passed in
        // as an OnDeleteItemClick, so it can receive delete taps from the list.
        adapter = CartaoCarteiraAdapter(
            ArrayList(),
            this,
            findViewById(R.id.recycler_cartoes),
            presenter
        )
        findViewById<RecyclerView>(R.id.recycler_cartoes).adapter = adapter
    }

    private fun irParaExtrato() {
        startActivity(Intent(this, CarteiraExtratoActivity::class.java))
    }

    private fun irParaCadastroCartoes() {
        startActivityForResult(
            Intent(this, CadastroCartoesActivity::class.java),
            REQUEST_REGISTER_CARD
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads and confirms only when this request code comes back with RESULT_OK. Any other
        // result leaves the list as it was.
        if (requestCode == REQUEST_REGISTER_CARD && resultCode == Activity.RESULT_OK) {
            presenter.loadCartoes()
            showSneakBarTop(
                findViewById(R.id.main_cartoes),
                "Cartão cadastrado com sucesso!",
                R.color.sucesso,
                R.drawable.icn_check_white
            )
        }
    }


    override fun showEmpty(show: Boolean) {
        if (show) findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.VISIBLE
        else findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.GONE

    }

    /**
     * A null list and an empty list both show the empty panel and hide the recycler. Only a
     * non-null list replaces the adapter data, so null keeps the earlier items. For example, two
     * cards hide the panel and show the recycler.
     */
    override fun showCartoes(list: List<CartoesItem>?) {
        if (list != null) {
            adapter?.replaceData(list)

            if (list.size > 0) {
                findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_cartoes).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_cartoes).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.relative_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_cartoes).visibility = View.GONE
        }
    }

    /**
     * Shows valorDesconto of the first card of the first wallet entry. Any missing step (a null or
     * empty list, a null entry or a null value) shows 0.0 formatted. For example, one entry with
     * an empty cartoes shows 0.0.
     */
    override fun showCarteira(carteira: List<CartoesUsuarioItem>?) {
        if (carteira?.size != null && carteira.size > 0) {
            if (carteira.first()?.cartoes?.size != null && carteira.first()?.cartoes!!.size > 0) {
                findViewById<TextView>(R.id.tv_cash).text =
                    (carteira.first()?.cartoes?.first()?.valorDesconto ?: 0.0).formatCurrency()
            } else findViewById<TextView>(R.id.tv_cash).text = 0.0.formatCurrency()
        } else findViewById<TextView>(R.id.tv_cash).text = 0.0.formatCurrency()
    }

    override fun showQuestionRemove(itemCartao: CartoesItem) {
        openBottomSheet(itemCartao)
    }

    /**
     * Starts the loading animation when show is true, otherwise finishes it, both on the same
     * view.
     */
    override fun showProgress(show: Boolean) {
        if (show) initLoadingExplosao(findViewById(R.id.animation_view))
        else addFinishLoading(findViewById(R.id.animation_view))
    }

    override fun showRemovidoSucesso(position: Int) {
        showSneakBarTop(
            findViewById(R.id.main_cartoes),
            "Cartão removido com sucesso!",
            R.color.sucesso,
            R.drawable.icn_check_white
        )

        // The size check below reads whatever the adapter holds at this moment, and it shows the
        // empty panel when that count is zero.
        presenter.loadCartoes()

        if ((adapter?.cartoes?.size ?: 0) == 0) {
            showEmpty(true)
        }
    }

    /**
     * sucess picks the success colour and check icon, otherwise the error colour and icon, always
     * shown on the main layout.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) showSneakBarTop(
            findViewById(R.id.main_cartoes),
            msg,
            R.color.sucesso,
            R.drawable.icn_check_white
        )
        else showSneakBarTop(
            findViewById(R.id.main_cartoes),
            msg,
            R.color.erro,
            R.drawable.iconex
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts as back, while the superclass still decides the return
        // value.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
