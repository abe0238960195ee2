/*
 * Fills one coupon row and wires its clicks. The row reports selection only while expirado is null
 * or empty, and the info icon reports every tap. The amount comes from
 * valorCupomModalidadeRetirada when that is positive and valor is zero, otherwise from valor,
 * shown as currency or as a whole-number percent by its type code. Expired coupons then hide the
 * amount, info icon and fee note and show the expiry text instead.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupom.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.util.BaseListAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.stringToDate

class CupomViewHolder(itemView: View, val listener: CumpomViewListener) :
    BaseListAdapter.BaseViewHolder<Cupons>(itemView) {
    override fun bind(item: Cupons) {
        itemView.findViewById<ConstraintLayout>(R.id.cupomRoot).setOnClickListener {
            // A null or empty expirado marks the coupon as usable, so tapping an expired row does
            // nothing.
            if (item.expirado.isNullOrEmpty())
                listener.selectedCupom(item)
        }
        itemView.findViewById<ImageView>(R.id.iconInfo).setOnClickListener { listener.onClick(item) }
        itemView.findViewById<TextView>(R.id.txtTitle).text = item.nome
        itemView.findViewById<TextView>(R.id.txtDescription).text = item.breveDesc

        // Value type: 1 = absolute amount, 2 = percentage
        if ((item.valorCupomModalidadeRetirada ?: 0.0) > 0.0 && item.valor == 0.0) {
            // A null type code falls back to 1; e.g. 15.0 with type 2 shows "15%", and a code
            // other than 1 or 2 leaves txtValue and imgIcon unchanged.
            when (item.tipoValorCupomModalidadeRetirada ?: 1) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.txtValue).text =
                        item.valorCupomModalidadeRetirada!!.formatCurrency()
                    itemView.findViewById<ImageView>(R.id.imgIcon)
                        .setImageResource(R.drawable.ic_cupom_absoluto_vector)
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.txtValue).text =
                        "${item.valorCupomModalidadeRetirada!!.toInt()}%"

                    itemView.findViewById<ImageView>(R.id.imgIcon)
                        .setImageResource(R.drawable.ic_cupom_porcentagem_vector)
                }
            }
            // text_desconto_taxa is shown only on this branch.
            itemView.findViewById<TextView>(R.id.text_desconto_taxa).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.text_desconto_taxa).visibility = View.GONE
            // As above, a tipoValor other than 1 or 2 leaves txtValue and imgIcon unchanged.
            when (item.tipoValor) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.txtValue).text =
                        item.valor.formatCurrency()
                    itemView.findViewById<ImageView>(R.id.imgIcon)
                        .setImageResource(R.drawable.ic_cupom_absoluto_vector)
                }
                2 -> {
                    // Truncated the same way, so 7.9 shows "7%".
                    itemView.findViewById<TextView>(R.id.txtValue).text = "${item.valor.toInt()}%"
                    itemView.findViewById<ImageView>(R.id.imgIcon)
                        .setImageResource(R.drawable.ic_cupom_porcentagem_vector)
                }
            }
        }

        if (item.expirado.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.text_expira_em).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iconInfo).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.txtValue).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.text_expira_em).visibility = View.VISIBLE
            // Hidden again because the amount branch above may have made it visible.
            itemView.findViewById<TextView>(R.id.text_desconto_taxa).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iconInfo).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.txtValue).visibility = View.GONE
            // substring throws StringIndexOutOfBoundsException if expirado is shorter than 10
            // characters; only those first 10 reach stringToDate.
            itemView.findViewById<TextView>(R.id.text_expira_em).text =
                "EXPIRADO EM:\n${stringToDate(item.expirado!!.substring(0, 10))}"
        }
    }

    /**
     * onClick serves the info icon; selectedCupom serves row taps on coupons that have not
     * expired.
     */
    interface CumpomViewListener {
        fun onClick(item: Cupons)
        fun selectedCupom(item: Cupons)
    }
}
