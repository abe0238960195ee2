/*
 * Renders the flattened loyalty rows built by FidelidadePresenter as a vertical prize ladder.
 * getItemViewType takes each row's own type. onCreateViewHolder inflates the prize layout for
 * TYPE_EVENT and the header layout for anything else, and onBindViewHolder styles only prize rows.
 * A prize row is dimmed when the user's points fall short of its level. Its top and bottom
 * connector strips are coloured from this prize's level and the previous prize's level. The very
 * last row of the whole list shows the medal and has a transparent bottom strip.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.adapter

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.item_view.PremioHeader
import ralvirix.voceqpad.com.br.ralvirix.screens.fidelidade.item_view.PremioItem
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class PremioItemAdapter : RecyclerView.Adapter<MyViewHolder?> {

    lateinit var premios: List<ListItem>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView
    private var uiUtil: UIUtil? = null

    constructor()
    constructor(
        premios: List<ListItem>,
        context: Context,
        reciclerView: RecyclerView
    ) {
        this.context = context
        this.premios = premios
        this.reciclerView = reciclerView
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == ListItem.TYPE_HEADER) {
            val itemLocal = premios[position] as PremioHeader
        } else {

            val item = premios[position] as PremioItem

            // The level goes through toInt, so a level of 10.0 reads as "10 selos" and 10.9 also
            // as 10. Html.fromHtml bolds the count and breaks the line before the prize name.
            holder.itemView.findViewById<TextView>(R.id.text_troque_selos).text =
                Html.fromHtml("Troque <b>${item.premio.nivel.toInt()} selos</b> por<br>${item.premio.nome}")

            var ultimoItem = false

            // Only the final position of the whole list counts as last, not the last prize of each
            // card. With two cards, only the second card's final prize gets the medal and the
            // transparent bottom strip.
            if (position == premios.size - 1) {
                ultimoItem = true
                holder.itemView.findViewById<ImageView>(R.id.imagem_medalha).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.relative_bottom)
                    .setBackgroundColor(0)
            } else {
                // Visibility and the bottom colour are set again here because views are recycled,
                // and a view bound earlier as the last row must hide its medal.
                holder.itemView.findViewById<ImageView>(R.id.imagem_estrela).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.imagem_medalha).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.relative_bottom)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.secondColor))
            }

            // A prize is locked when pontosUsuario is below its level. For example, 7 points
            // against level 10 dims the text to 0.4 and switches both icons to their faded
            // drawables.
            if (item.pontosUsuario < item.premio.nivel) {
                holder.itemView.findViewById<TextView>(R.id.text_troque_selos).alpha = 0.4f

                holder.itemView.findViewById<ImageView>(R.id.imagem_medalha)
                    .background = ContextCompat.getDrawable(context, R.drawable.ic_selo_alpha)
                holder.itemView.findViewById<ImageView>(R.id.imagem_estrela)
                    .background = ContextCompat.getDrawable(context, R.drawable.ic_medalha_selo_alpha)

                if (!ultimoItem) { //Seta a cor padrão pra linha embaixo do cartão
                    holder.itemView.findViewById<RelativeLayout>(R.id.relative_bottom)
                        .setBackgroundColor(Color.parseColor("#BFBFBF"))
                }

                // The top strip turns the fixed colour only when the user also misses the previous
                // prize's level. With 7 points and levels 5 then 10, the row for 10 keeps
                // secondColor. With levels 10 then 15, the row for 15 gets the fixed colour. The
                // first prize of a card has no previous prize and compares against 0, so its top
                // strip keeps secondColor.
                if (item.pontosUsuario < (item.premioAnterior?.nivel ?: 0.0).toInt()) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.relative_top)
                        .setBackgroundColor(Color.parseColor("#BFBFBF"))
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.relative_top)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.secondColor))
                }

            } else {

                // Reached prizes set every colour, alpha and icon that the locked branch may have
                // left on a recycled view.
                holder.itemView.findViewById<ImageView>(R.id.imagem_estrela)
                    .background = ContextCompat.getDrawable(context, R.drawable.ic_medalha_selo)

                if (!ultimoItem) { //Seta a cor padrão pra linha embaixo do cartão
                    holder.itemView.findViewById<RelativeLayout>(R.id.relative_bottom)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.secondColor))
                }

                holder.itemView.findViewById<RelativeLayout>(R.id.relative_top)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.secondColor))

                holder.itemView.findViewById<TextView>(R.id.text_troque_selos).alpha = 1f

                holder.itemView.findViewById<ImageView>(R.id.imagem_medalha)
                    .background = ContextCompat.getDrawable(context, R.drawable.icone_fidelidade)
            }

        }
    }

    /**
     * The list is held as given, not copied, and notifyDataSetChanged rebinds all rows, headers
     * included.
     */
    fun replaceData(list: List<ListItem>) {
        this.premios = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {

        if (viewType == ListItem.TYPE_EVENT) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_view_premio, parent, false)
            return MyViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_header_premio, parent, false)
            return MyViewHolder(v)
        }
    }

    override fun getItemCount(): Int {
        return premios.size
    }

    /**
     * The type comes from each ListItem itself, which keeps the layout chosen in
     * onCreateViewHolder in step with the cast in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
       return premios[position].getType()
    }
}
