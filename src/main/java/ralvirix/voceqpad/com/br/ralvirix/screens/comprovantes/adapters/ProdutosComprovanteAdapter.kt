/*
 * Lists the items of an order receipt with name, add-on text, quantity and a price. When calcTotal
 * is true, the price shown is the item price plus each add-on's price times its quantity, and the
 * quantity is written with an "x" suffix. When it is false, only the base price is set and the
 * quantity text is not touched. A null list yields zero rows.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class ProdutosComprovanteAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var produtosList                  : ArrayList<PedidoItemViewModel>? = null
    lateinit var context                      : Context
    var calcTotal                             = true

    constructor(
            produtosList        : ArrayList<PedidoItemViewModel>,
            context             : Context,
            calcTotal           : Boolean = true
    ):this(){
        this.context    = context
        this.produtosList = produtosList
        this.calcTotal  = calcTotal
    }

    override fun onBindViewHolder(holderComum: RecyclerView.ViewHolder, position: Int) {
        val produto = produtosList!![position]
        val holder  = holderComum as ViewHolder

        holder.textNome.text = produto.produtoNome!!
        holder.textDesc.text = if(produto.acompanhamentoTexto != "") produto.acompanhamentoTexto else ""

        // t starts at the base price and grows by each add-on's price times its quantity.
        var t = produto.preco

        if(calcTotal){
            if(produto.acompanhamentos != null){
                produto.acompanhamentos!!.forEach {
                    // Only add-ons with a positive quantity count: base 10.0 plus an add-on of 2.0
                    // with quantity 3 gives 16.0.
                    if(it.quantidade > 0){
                        t = t.plus(it.preco*it.quantidade)
                    }
                }
            }

            // Fractional quantities are stored in thousandths, so 1500 is shown as "1.5x" and 2000
            // as "2.0x", using Double's default text.
            if(produto.quantidadeFracionada){
                val q   = produto.quantidade.toDouble() / 1000
                holder.textQuantidade.text = "$q" + "x"
            }else{
                // Whole quantities show as-is, for example "3x".
                holder.textQuantidade.text = produto.quantidade.toString() + "x"
            }
        }else{
            t = produto.preco
        }
        holder.textValor.text   = t.formatCurrency()

        holder.view.setOnClickListener {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_produto_v2, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A list never set by the secondary constructor stays null and counts as empty.
        return if(produtosList == null) 0 else produtosList!!.size
    }

    /**
     * The four text views are looked up once per inflated row, not on every bind.
     */
    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textQuantidade  : TextView = view.findViewById<TextView>(R.id.text_quantidade)
        val textValor       : TextView = view.findViewById<TextView>(R.id.text_valor)
        val textNome        : TextView = view.findViewById<TextView>(R.id.text_nome_produto)
        val textDesc        : TextView = view.findViewById<TextView>(R.id.text_descricao)
    }


}
