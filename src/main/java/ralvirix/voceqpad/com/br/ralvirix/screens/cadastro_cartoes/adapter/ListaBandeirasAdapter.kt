/*
 * Shows an array of drawable resource ids as brand tiles in a RecyclerView, with one selection
 * tracked by position. Before any tap every tile is opaque on a white shape. After a tap the
 * chosen tile gets the highlighted shape and the others drop to half opacity, then the listener is
 * told the position.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro_cartoes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R

class ListaBandeirasAdapter(val listener: OnBandeiraItemClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context
    /**
     * Null means no tile has been chosen yet, which keeps every tile fully opaque.
     */
    private var itemSelecionado: Int? = null
    private var bandeirasList: Array<Int>? = null

    /**
     * The only constructor that sets context and the list. With the primary constructor alone the
     * list stays null, getItemCount gives 0, and onBindViewHolder, which reads context, never
     * runs.
     */
    constructor(bandeiras: Array<Int>, context: Context, listener: OnBandeiraItemClick) : this(listener) {
        this.context = context
        bandeirasList = bandeiras
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bandeira_cartao, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bandeirasList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val bandeiraImg: ImageView = viewHolder.bandeiraImg
        bandeiraImg?.setImageResource(bandeirasList!![position])
        if (itemSelecionado == null) {
            viewHolder.bandeiraView!!.background = ContextCompat.getDrawable(context, R.drawable.shape_bandeira_white)
            viewHolder.bandeiraImg!!.alpha = 1.0F
        } else {
            // Example: with itemSelecionado 2, position 2 gets shape_bandeira at alpha 1.0, and
            // positions 0, 1 and 3 get the white shape at 0.5.
            if (position != itemSelecionado) {
                viewHolder.bandeiraImg!!.alpha = 0.5F
                viewHolder.bandeiraView!!.background = ContextCompat.getDrawable(context, R.drawable.shape_bandeira_white)
            } else {
                viewHolder.bandeiraView.background = ContextCompat.getDrawable(context, R.drawable.shape_bandeira)
                viewHolder.bandeiraImg!!.alpha = 1.0F
            }
        }

        viewHolder.bandeiraView!!.setOnClickListener {
            // Stores the position captured at bind time. notifyDataSetChanged rebinds every row,
            // so the earlier choice loses its highlight before the listener hears of the tap.
            itemSelecionado = position
            notifyDataSetChanged()
            listener.onBandeiraClick(position)
        }
    }

    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val bandeiraImg: ImageView = view.findViewById(br.com.voceqpad.pokeyou.R.id.imgBandeira)
        val bandeiraView: LinearLayout = view.findViewById(br.com.voceqpad.pokeyou.R.id.linear_view)
    }

    public interface OnBandeiraItemClick{
        fun onBandeiraClick(position: Int)
    }
}
