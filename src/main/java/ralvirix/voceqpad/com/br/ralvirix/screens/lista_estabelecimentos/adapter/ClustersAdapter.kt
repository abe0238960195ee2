/*
 * Shows a list of cluster rows, each holding a ViewPager of establishment pages built by
 * EstabelecimentoAdapter from the item's restaurante. A row whose item has hasCluster true shows
 * its name and address and a divider one dp tall. Any other row has those heights set to zero.
 * showDistancia, the deep-link ids and modalidadeSelecionada pass unchanged into each inner
 * adapter, and updateData swaps the list and redraws every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ClusterItem
import ralvirix.voceqpad.com.br.ralvirix.util.CarouselEffectTransformer
import ralvirix.voceqpad.com.br.ralvirix.util.Functions

class ClustersAdapter(
    var mlista: List<ClusterItem>?,
    val context: Context,
    var showDistancia: Boolean,
    var deepLinkEstabelecimentoId: Int,
    var deepLinkProdutoId: Int,
    var modalidadeSelecionada: Int,
    var ultimoRegistro: Int
) : RecyclerView.Adapter<ClustersAdapter.MyViewHolder>() {

    /**
     * A bare holder; each bind looks up the row's views with findViewById.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_clusters, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no row is bound until a list is set.
        return mlista?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = mlista?.get(position)
        // A null hasCluster, like false, takes the collapsed branch.
        if (item?.hasCluster == true) {
            holder.itemView.findViewById<TextView>(R.id.textview_nome_cluster).text = item.nome
            holder.itemView.findViewById<TextView>(R.id.textview_endereco_cluster).text = item.localizacao?.endereco
            // A holder collapsed by an earlier item without a cluster gets the layout's heights back
            holder.itemView.findViewById<TextView>(R.id.textview_nome_cluster).apply { minHeight = 0; maxHeight = Int.MAX_VALUE }
            holder.itemView.findViewById<TextView>(R.id.textview_endereco_cluster).apply { minHeight = 0; maxHeight = Int.MAX_VALUE }
            val params = holder.itemView.findViewById<View>(R.id.viewLine).layoutParams
            params.height = Functions.dp2px(context, 1f)
            holder.itemView.findViewById<View>(R.id.viewLine).layoutParams = params
        } else {
            // Collapse the cluster header when the item has no cluster
            val params = holder.itemView.findViewById<View>(R.id.viewLine).layoutParams

            // Heights are forced to zero; the cluster branch gives them back.
            holder.itemView.findViewById<TextView>(R.id.textview_nome_cluster).height = 0
            holder.itemView.findViewById<TextView>(R.id.textview_endereco_cluster).height = 0
            params.height = 0
            holder.itemView.findViewById<View>(R.id.viewLine).layoutParams = params
        }

        val viewPager = holder.itemView.findViewById<ViewPager>(R.id.viewpager_cluster)
        viewPager.setClipToPadding(false);
        // With clipToPadding off, the 20dp side padding lets neighbouring pages show at the edges;
        // the page margin of 27 is in pixels.
        viewPager.setPageMargin(27);
        viewPager.setPadding(
            Functions.dp2px(viewPager.context, 20f),
            0,
            Functions.dp2px(viewPager.context, 20f),
            0
        )

        // The limit is the outer list's size: with 5 clusters, up to 5 pages are kept on each side
        // of the current page.
        viewPager.setOffscreenPageLimit(mlista?.size ?: 0);
        viewPager.setPageTransformer(false, CarouselEffectTransformer(viewPager.context));
        item?.restaurante?.let { restaurante ->
            viewPager.adapter = EstabelecimentoAdapter(
                viewPager.context,
                restaurante,
                showDistancia,
                deepLinkEstabelecimentoId,
                deepLinkProdutoId,
                modalidadeSelecionada
            )
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids mirror positions, so row 3 gets id 3.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Using the position as the view type gives each row its own type, so RecyclerView reuses
        // a holder only for the same position: row 0 is type 0 and row 4 is type 4.
        return position
    }

    /**
     * Replaces the list and ultimoRegistro, then rebinds every row.
     */
    fun updateData(list: List<ClusterItem>, ultimo: Int) {
        this.mlista = list
        this.ultimoRegistro = ultimo
        notifyDataSetChanged()
    }

    /**
     * Stores ultimo as ultimoRegistro and rebinds all rows against the current mlista.
     */
    fun addData(list: List<ClusterItem>, ultimo: Int) {
        this.ultimoRegistro = ultimo
        notifyDataSetChanged()


    }
}
