/*
 * Shows a read-only list of Pix order lines from PaymentPixItemUiModel values submitted through
 * ListAdapter, which diffs each new list in the background before updating the rows. Each row
 * takes four texts from its model and hides the description when it is empty.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.ui_model.PaymentPixItemUiModel

/**
 * The order lines of the Pix screen: quantity and name, the accompaniments, and the value.
 */
class OrderReviewAdapter : ListAdapter<PaymentPixItemUiModel, OrderReviewAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_review_pix, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The four views are looked up once per holder and reused on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val quantity = view.findViewById<TextView>(R.id.tv_order_review_quantity)
        private val title = view.findViewById<TextView>(R.id.tv_order_review_title)
        private val description = view.findViewById<TextView>(R.id.tv_order_review_description)
        private val value = view.findViewById<TextView>(R.id.tv_order_review_value)

        fun bind(item: PaymentPixItemUiModel) {
            quantity.text = item.quantity
            title.text = item.title
            description.text = item.description
            // An empty description collapses instead of leaving a blank line.
            description.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            value.text = item.value
        }
    }

    companion object {
        /**
         * Identity decides whether two entries are the same row, so equal models built anew count
         * as different rows. equals then decides whether a kept row must be rebound.
         */
        private val DIFF = object : DiffUtil.ItemCallback<PaymentPixItemUiModel>() {
            override fun areItemsTheSame(oldItem: PaymentPixItemUiModel, newItem: PaymentPixItemUiModel) = oldItem === newItem
            override fun areContentsTheSame(oldItem: PaymentPixItemUiModel, newItem: PaymentPixItemUiModel) = oldItem == newItem
        }
    }
}
