/*
 * Lists Cidade names in a RecyclerView. Tapping a row puts that city into a result intent under
 * the CIDADES key, sets RESULT_OK and finishes the hosting screen. The context and the list are
 * lateinit and are set only by the secondary constructor, so an adapter built with the empty
 * constructor throws on first use of either.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cidade
import ralvirix.voceqpad.com.br.ralvirix.screens.cidades.CidadesActivity

class CidadesAdapter() : RecyclerView.Adapter<MyViewHolder>() {

    lateinit var context: Context
    lateinit var mList: List<Cidade>

    constructor(context: Context, mList: List<Cidade>) : this() {
        this.context = context
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cidade_spinner, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val cidade = mList[position]
        // The listener captures this bind's city, so a recycled holder gets a fresh listener for
        // its new position on each bind.
        holder.itemView.setOnClickListener { setCidadeListner(cidade) }
        holder.itemView.findViewById<TextView>(R.id.txt_cidade).setText(cidade.nome)
    }

    // Returns the chosen city to CidadesActivity and closes it
    private fun setCidadeListner(item: Cidade) {
        val intent = Intent()
        // putExtra accepts item only because Cidade fits one of the Intent extra types.
        intent.putExtra("CIDADES", item)
        // The context must be a CidadesActivity; any other context throws ClassCastException when
        // a row is tapped.
        val activity = context as CidadesActivity
        activity.setResult(Activity.RESULT_OK, intent)
        (context as CidadesActivity).finish()
    }
}
