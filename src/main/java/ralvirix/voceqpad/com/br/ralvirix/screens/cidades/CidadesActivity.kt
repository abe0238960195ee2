/*
 * Shows a list of cities taken from a ListaEstabelecimentosViewModel passed in the launch Intent.
 * Callers build the Intent with startIntent, onCreate reads the same extra back, and
 * setListaCidades binds its cidades to a vertical RecyclerView through CidadesAdapter.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cidades

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.ListaEstabelecimentosViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter.CidadesAdapter

class CidadesActivity : BaseActivity() {

    private var adapter: CidadesAdapter? = null
    private var retorno: ListaEstabelecimentosViewModel? = null

    companion object {
        const val ARGUMENT_CIDADES = "CIDADES"

        /**
         * Stores the model under ARGUMENT_CIDADES, the key onCreate reads, so both sides must keep
         * using this constant; the default null opens the screen with an empty list.
         */
        fun startIntent(
            context: Context?,
            retornoEstabelecimento: ListaEstabelecimentosViewModel? = null
        ): Intent {
            return Intent(context, CidadesActivity::class.java)
                .putExtra(ARGUMENT_CIDADES, retornoEstabelecimento)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cidades)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_cidades))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast to a nullable type lets a missing extra come back as null instead of throwing,
        // and setListaCidades then skips the adapter.
        retorno = intent.getSerializableExtra(ARGUMENT_CIDADES) as ListaEstabelecimentosViewModel?
        setListaCidades()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow acts as Back, yet the item still goes to super, and super's result is what
        // gets returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setListaCidades() {
        findViewById<RecyclerView>(R.id.recyclerview_cidades).layoutManager = LinearLayoutManager(this)

        // Without a model or a cidades list, no adapter is created and the list stays empty.
        retorno?.cidades?.also {
            adapter = CidadesAdapter(this, it)
        }
        findViewById<RecyclerView>(R.id.recyclerview_cidades).adapter = adapter
    }

}
