/*
 * A RecyclerView adapter that shows a list of ProdutosItem rows, each bound by a
 * CardapioProdutoViewHolder that receives the optional change listener. The layout is chosen per
 * adapter rather than per item: TipoLayoutCardapio.INSALATA inflates item_cardapio_insalata and
 * resizes and restyles it at creation time, and any other value uses the small horizontal product
 * layout. updateList swaps the backing list and redraws every row, and a null list simply shows
 * nothing.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio_categoria.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder.CardapioProdutoViewHolder
import ralvirix.voceqpad.com.br.ralvirix.util.Functions

class CardapioCategoriaAdapter(
    private var values: List<ProdutosItem>?,
    private var tipoLayoutCardapio: TipoLayoutCardapio? = null,
    private val onProdutoChangeListener: OnProdutoChangeListener? = null
) : RecyclerView.Adapter<CardapioProdutoViewHolder>() {

    /**
     * viewType is ignored, so every row of one adapter instance gets the same layout, decided only
     * by tipoLayoutCardapio.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardapioProdutoViewHolder {
        // The default layout is always inflated first; for INSALATA that view is thrown away and
        // replaced by the salad layout.
        var view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cardapio_horizontal_produto_small, parent, false)
        if (tipoLayoutCardapio == TipoLayoutCardapio.INSALATA) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_cardapio_insalata, parent, false)
            view?.let { customItemInsalataMenu(it) }
        }
        return CardapioProdutoViewHolder(view, parent.context, onProdutoChangeListener = onProdutoChangeListener)
    }

    /**
     * Overrides sizes, text sizes and colors of the inflated salad layout at run time; each lookup
     * is null-safe, so a layout lacking one of these ids just skips that change instead of
     * crashing.
     */
    private fun customItemInsalataMenu(view: View) {
        view.findViewById<ConstraintLayout>(R.id.linear_view)?.apply {
            val width = ConstraintLayout.LayoutParams.MATCH_PARENT
            val height = Functions.dp2px(view.context, 450F)
            val params = ConstraintLayout.LayoutParams(width, height)
                params.setMargins(0,8,0,8)
                layoutParams = params
                setPadding(0, 0, 0, 0)
        }
        val cardView = view.findViewById<CardView>(R.id.cv_insalata_menu)
        val widthCard = ConstraintLayout.LayoutParams.MATCH_PARENT
        // The card is 447 against the container's 450, so the card sits inside the 450-tall
        // container with 3 to spare.
        val heightCard = Functions.dp2px(view.context, 447F)
        val paramsCard = ConstraintLayout.LayoutParams(widthCard, heightCard)
        cardView?.layoutParams = paramsCard

        // TextView.textSize is set in scaled pixels (sp), so these values follow the user's font
        // scale.
        view.findViewById<TextView>(R.id.title)?.textSize = 24f
        view.findViewById<TextView>(R.id.tv_description)?.textSize = 20f
        view.findViewById<TextView>(R.id.tv_label_from_value_insalata)?.textSize = 12f

        val priceInsalataView = view.findViewById<TextView>(R.id.tv_symbol_price)
        priceInsalataView?.textSize = 16f
        priceInsalataView?.setTextColor(ContextCompat.getColor(priceInsalataView.context, R.color.primaryColor))
        val pricePrincipalView = view.findViewById<ConstraintLayout>(R.id.cl_intern_insalata_menu)
        // The price is looked up inside cl_intern_insalata_menu, so only the price view within
        // that container gets the larger size and primary color.
        pricePrincipalView?.findViewById<AppCompatTextView>(R.id.price)?.apply {
            textSize = 24f
            setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
        }

        val viewGroupImage = view.findViewById<ImageView>(R.id.iv_produto)
        // Mutates the image's existing layout params in place; the cast requires them to be
        // MarginLayoutParams, or a ClassCastException is thrown. Only the top margin changes, to
        // 16, keeping start, end and bottom.
        viewGroupImage?.layoutParams?.apply {
            height = Functions.dp2px(view.context, 220F)
            width = Functions.dp2px(view.context, 300F)
            (this as ViewGroup.MarginLayoutParams).run {
                setMargins(marginStart, Functions.dp2px(view.context, 16F), marginEnd, bottomMargin)
            }
        }
        view.findViewById<AppCompatButton>(R.id.btn_include_item)?.layoutParams?.apply {
              height = Functions.dp2px(view.context, 40F)
        }

    }

    /**
     * A null list gives zero items, so onBindViewHolder is never reached while values is null.
     */
    override fun getItemCount(): Int = values?.size ?: 0

    /**
     * Stores the given list reference and rebinds all rows with no diffing, so the rows reflect
     * the whole new list.
     */
    fun updateList(values: List<ProdutosItem>) {
        this.values = values
        notifyDataSetChanged()
    }

    /**
     * values?.run guards against a null list; position is trusted to be within getItemCount.
     */
    override fun onBindViewHolder(holder: CardapioProdutoViewHolder, position: Int) {
        values?.run {
            holder.bind(this[position])
        }
    }
}
