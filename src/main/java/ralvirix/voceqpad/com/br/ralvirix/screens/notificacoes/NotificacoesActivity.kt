/*
 * Notifications screen acting as the view half of NotificacoesContract. onCreate sets the layout
 * and toolbar and then asks the presenter to load. The presenter answers through showProgress,
 * showEmpty, showNotificacoes or showSenakBarTop, which only toggle views of the inflated layout.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_notificacoes.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Notificacao
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.notificacoes.adapter.NotificacoesAdapter

class NotificacoesActivity : BaseActivity(),NotificacoesContract.UserView {

    /**
     * Built lazily on first use, which is the loadNotificacoes call in onCreate; the ApiClient is
     * initialised with this activity before the presenter receives it.
     */
    private val presenter: NotificacoesContract.UserActionsListener<NotificacoesContract.UserView> by lazy {
        val apiclient = ApiClient()
        apiclient.init(this)
        NotificacoesPresenter(this, this,apiclient)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacoes)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Must come after setContentView because the presenter's first step, showProgress(true),
        // touches animation_view in this layout.
        presenter.loadNotificacoes()
    }
    private var adapter: NotificacoesAdapter? = null
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showEmpty(show: Boolean) {
        if (show) {
            relative_empty.visibility = 0
        } else {
            relative_empty.visibility = View.GONE
        }
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess) {
            this.showSneakBarTop(main_notificacoes,msg,R.color.sucesso,R.drawable.icn_check_white)
        } else {
            this.showSneakBarTop(main_notificacoes,msg,R.color.erro,R.drawable.iconex)
        }
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            initLoadingExplosao(animation_view)
        } else {
            addFinishLoading(animation_view)
        }
    }

    /**
     * Each call sets a fresh layout manager and replaces the adapter, so a second load rebuilds
     * the list from scratch.
     */
    override fun showNotificacoes(list: MutableList<Notificacao>) {
        recyclerview_notificacoes.layoutManager = LinearLayoutManager(this)
        adapter = NotificacoesAdapter(list, this, recyclerview_notificacoes)
        recyclerview_notificacoes.adapter = adapter
    }


}
