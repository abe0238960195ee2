/*
 * Holds its own list of ItemView rows and binds each row through the holder's bind. Every holder
 * comes from getItemViewHolder, so there is a single view type.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over ItemView rows; subclasses only make the view holder.
 */
abstract class BaseListAdapter : RecyclerView.Adapter<BaseListAdapter.BaseViewHolder<ItemView>>() {

    private val items = ArrayList<ItemView>()

    abstract fun getItemViewHolder(parent: ViewGroup): BaseViewHolder<ItemView>

    /**
     * Callers pass the whole list each time it is loaded, so it replaces the rows shown.
     */
    fun addItems(list: List<ItemView>) {
        // The items are copied in, so later changes to the caller's list do not reach the rows.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = getItemViewHolder(parent)

    override fun onBindViewHolder(holder: BaseViewHolder<ItemView>, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    abstract class BaseViewHolder<T : ItemView>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }
}
