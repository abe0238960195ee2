/*
 * Binds one product row of a RecyclerView: bind fills in a ProdutosItem's name, description,
 * price, struck-through old price, free-delivery badge and image, and sends row and button clicks
 * to an optional OnProdutoChangeListener. The price text and color are written several times in a
 * row, and the later exibirApartirDe block sets the final text, so the order of these steps
 * matters. The INSALATA layout type changes the price colors and the fallback image used when a
 * product has none.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.view_holder

import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_cardapio_produto.view.*

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.adapter.OnProdutoChangeListener
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * A null tipoLayoutCardapio is handled like any layout other than INSALATA; with no listener, the
 * click handlers do nothing.
 */
class CardapioProdutoViewHolder(
    private val view: View,
    private val context: Context,
    private var tipoLayoutCardapio: TipoLayoutCardapio? = null,
    private val onProdutoChangeListener: OnProdutoChangeListener? = null
) : RecyclerView.ViewHolder(view) {

    /**
     * Created once per holder from the constructor context and used only to load the product
     * image.
     */
    private var uiUtil = UIUtil(context)

    fun bind(item: ProdutosItem) {
        with(view) {
            title.text = item.nome
            // Provisional price: replace strips "R$" so only the number shows, and the blocks
            // below may overwrite it.
            price?.text = item.valor.formatCurrency().replace("R$", "")

            if (tipoLayoutCardapio == TipoLayoutCardapio.INSALATA) {
                price?.setTextColor(ContextCompat.getColor(context, R.color.color_text_item_menu))
            }
            tv_description?.text = item.descricao

            // Runs whenever valorPromocional is non-null, including 0.0: the promotional text is
            // written only when it is above zero, but old_price is shown in either case.
            item.valorPromocional?.let { price ->
                if (price > 0.0) price.formatCurrency()
                    .replace("R$", "").also { this.price?.text = it }

                if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) {
                    this.price?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_amount
                        )
                    )
                } else {
                    this.price?.setTextColor(ContextCompat.getColor(context, R.color.color_text_item_menu))
                }

                old_price?.apply {
                    text = item.valor.formatCurrency()
                    // The strike flag is ORed in, so any other paint flags are kept.
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    visibility = View.VISIBLE
                }
            } ?: run {
                // No promotion: old_price is hidden, and the price uses primaryColor unless the
                // layout is INSALATA.
                if (item.valor > 0.0) {
                    price?.text = item.valor.formatCurrency().replace("R$", "")
                }

                if (tipoLayoutCardapio !== TipoLayoutCardapio.INSALATA) {
                    this.price?.setTextColor(
                        ContextCompat.getColor(
                            this.context,
                            R.color.primaryColor
                        )
                    )
                } else {
                    this.price?.setTextColor(ContextCompat.getColor(context, R.color.color_text_item_menu))
                }
                old_price?.visibility = View.GONE
            }
            // The final price text is set here and overwrites the earlier writes; a null
            // exibirApartirDe counts as false. Example: valor 20.0, valorPromocional 15.0 and
            // exibirApartirDe false give text_preco_sem_promocao showing 20.0 formatted and price
            // showing 15.0 without "R$", in verde at 14sp.
            if (item.exibirApartirDe == true) {
                tv_label_from_value_insalata?.visibility = View.VISIBLE
                if (item.valorPromocional != null && item.valorPromocional!! > 0.0) {
                        // With a "from" price, the secondary text shows valorApartirDe in full
                        // currency format instead of valor.
                        text_preco_sem_promocao?.text = item.valorApartirDe?.let { it.formatCurrency() }
                        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        price.text = item.valorPromocional?.formatCurrency()?.replace("R$", "")
                        price.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.verde
                            )
                        )
                        text_preco_sem_promocao?.visibility = View.VISIBLE
                } else {
                    // Example: with no promotion and valorApartirDe 10.0, price shows 10.0 without
                    // "R$" and text_preco_sem_promocao is hidden; a null or zero value leaves
                    // price empty.
                    if(item.valorApartirDe != null && item.valorApartirDe!! > 0.0){
                        text_preco_sem_promocao?.visibility = View.GONE
                        price.text = item.valorApartirDe!!.formatCurrency()
                            .replace("R$", "")
                    }else{
                        price.text = ""
                    }


                }

            } else {
                tv_label_from_value_insalata?.visibility = View.GONE
                if (item.valorPromocional != null && item.valorPromocional!! > 0.0) {
                    text_preco_sem_promocao?.text = item.valor.formatCurrency()
                    price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    price.text = item.valorPromocional?.formatCurrency()?.replace("R$", "")
                    price.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.verde
                        )
                    )
                    text_preco_sem_promocao?.visibility = View.VISIBLE
                } else {
                    // A zero valor leaves price empty instead of showing a zero amount.
                    if(item.valor > 0.0){
                        text_preco_sem_promocao?.visibility = View.GONE
                        price?.text = item.valor.formatCurrency()
                            .replace("R$", "")
                    }else{
                       price?.text = ""
                    }


                }
            }
            // Visibility is set in both branches, so a recycled row does not keep a previous
            // item's badge.
            if (item.freteGratis) {
                delivery_free?.visibility = View.VISIBLE
            } else delivery_free?.visibility = View.GONE
            val imagem = item.imagem
            // With no image and a non-INSALATA layout the view is cleared, so a recycled row does
            // not show a previous item's image.
            if (!imagem.isNullOrEmpty()) {
                uiUtil.showImageFromPath(this.iv_produto, imagem, true)
            } else if (tipoLayoutCardapio == TipoLayoutCardapio.INSALATA) {
                iv_produto.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_no_product
                    )
                )
            } else {
                iv_produto.setImageDrawable(null)
            }

            // Listeners are set again on each bind so they capture the current item; add_button
            // and btn_include_item both report onItemAdicionado.
            setOnClickListener { onProdutoChangeListener?.onItemClick(item) }
            add_button?.setOnClickListener { onProdutoChangeListener?.onItemAdicionado(item) }
            btn_include_item?.setOnClickListener { onProdutoChangeListener?.onItemAdicionado(item) }
            remove_button?.setOnClickListener { onProdutoChangeListener?.onItemRemovido(item) }
        }
    }
}
