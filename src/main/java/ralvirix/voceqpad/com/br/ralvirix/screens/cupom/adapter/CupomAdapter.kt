/*
 * Supplies coupon rows: each row view is inflated from R.layout.item_cupom and wrapped in a
 * CupomViewHolder that reports its clicks to the given listener.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cupom.adapter

import android.view.ViewGroup

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.BaseListAdapter
import ralvirix.voceqpad.com.br.ralvirix.util.ItemView
import ralvirix.voceqpad.com.br.ralvirix.util.inflate

class CupomAdapter(
    val listener: CupomViewHolder.CumpomViewListener
) : BaseListAdapter() {

    /**
     * Generics are erased at runtime, so this cast is unchecked; the holder's bind takes Cupons,
     * so every item bound through it must be a Cupons.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getItemViewHolder(parent: ViewGroup): BaseListAdapter.BaseViewHolder<ItemView> =
        CupomViewHolder(parent.inflate(R.layout.item_cupom), listener) as BaseListAdapter.BaseViewHolder<ItemView>
}
