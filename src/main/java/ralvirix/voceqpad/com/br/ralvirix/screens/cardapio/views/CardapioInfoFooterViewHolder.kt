/*
 * RecyclerView holder whose init factory creates a CardapioInfoFooterView in code and wraps it;
 * callers bind data through footerView.set.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

class CardapioInfoFooterViewHolder(val footerView: CardapioInfoFooterView) : RecyclerView.ViewHolder(footerView) {

    companion object {
        fun init(context: Context): CardapioInfoFooterViewHolder {
            val footerView = CardapioInfoFooterView(context)

            return CardapioInfoFooterViewHolder(footerView)
        }
    }

}
