/*
 * Callback through which the menu toolbar passes a selected category tab to its host.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import com.google.android.material.tabs.TabLayout

interface OnCategoryTabSelectedListener {
    fun onTabSelected(tab: TabLayout.Tab?)
}
