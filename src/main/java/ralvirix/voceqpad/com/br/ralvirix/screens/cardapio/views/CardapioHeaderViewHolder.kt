/*
 * RecyclerView holder whose init factory builds a fresh CardapioHeaderView from a context and
 * wraps it, exposing it as headerView for binding.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

class CardapioHeaderViewHolder(val headerView: CardapioHeaderView) : RecyclerView.ViewHolder(headerView) {

    companion object {
        fun init(context: Context): CardapioHeaderViewHolder {
            val headerView = CardapioHeaderView(context)

            return CardapioHeaderViewHolder(headerView)
        }
    }

}
