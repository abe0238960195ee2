/*
 * Shows a list of promotional stores: onCreate sets up the layout, toolbar and an empty adapter,
 * then asks the presenter to load data. The presenter calls back into showProgress, showLojas and
 * showSenakBarTop. The list stays invisible until the first showLojas call fades it in.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais

import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_lojas_promocionais.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais.adapter.LojasAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

class LojasPromocionaisActivity: BaseActivity(), LojasPromocionaisContract.UserView {

    /**
     * Built lazily on its first use in onCreate, after setContentView. The ApiClient is
     * initialised with this activity before being handed to the presenter.
     */
    private val presenter: LojasPromocionaisContract.UserActionsListener<LojasPromocionaisContract.UserView> by lazy {
        val client = ApiClient()
        client.init(this)
        LojasPromocionaisPresenter(this, this, client)
    }

    private var adapter : LojasAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lojas_promocionais)

        initViews()

        presenter.loadLojas()
    }

    private fun initViews(){
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerview_lojas.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list. showLojas later swaps in the presenter's rows through
        // replaceData.
        adapter = LojasAdapter( ArrayList(), this, recyclerview_lojas )
        recyclerview_lojas.adapter = adapter

        // Hidden until the first data load fades it in
        recyclerview_lojas.alpha = 0F
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The up arrow acts as back, but the method still returns whatever super gives for
            // every item.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A null list keeps the current rows. The fade is started whenever alpha is still 0, even when
     * no data was replaced.
     */
    override fun showLojas(list: ArrayList<ListItem>?) {
        if (list != null){
            adapter?.replaceData(list)
        }

        if(recyclerview_lojas.alpha == 0.0F){
            AnimationsCustomUtil.startAnimationFade(recyclerview_lojas, 200)
        }
    }

    /**
     * true starts the loading animation on animation_view, and false runs its finishing step.
     */
    override fun showProgress(show: Boolean) {
        if ( show ){
            initLoadingExplosao(animation_view)
        }else{
            addFinishLoading(animation_view)
        }
    }

    /**
     * The success flag picks the colour and icon pair for the top bar shown over main_lojas.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if ( sucess ){
            showSneakBarTop(main_lojas, msg, R.color.sucesso, R.drawable.icn_check_white)
        }else{
            showSneakBarTop(main_lojas, msg, R.color.erro, R.drawable.iconex)
        }
    }

}
