/*
 * Feeds a ViewPager with one page per reward product, each inflated from item_premio and showing
 * the product image and its required level. A product counts as unlocked when its nivel, with null
 * counted as 0, is at most novosPontosUsuario. Unlocked pages use primary styling and pass taps to
 * OnPremioClick. Locked pages get a grey mask and ignore taps.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.FidelidadeModeloPontos
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutosItem
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class PremioAdapter(var context: Context,
                    var list: List<ProdutosItem>,
                    var fidelidadeModeloPontos: FidelidadeModeloPontos,
                    var pontosUsuario: Double,
                    var novosPontosUsuario: Double,
                    var listener: OnPremioClick?) :PagerAdapter(){
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * instantiateItem returns the page View itself as its key, so a page matches its key by
     * equality.
     */
    override fun isViewFromObject(view: View, mObject: Any): Boolean {
        return view == mObject
    }

    /**
     * Removes the page view that instantiateItem added and returned as the key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, mObject: Any) {
        container.removeView(mObject as? View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent. The view is attached to the pager container explicitly just
        // before it is returned.
        var view: View = inflater.inflate(R.layout.item_premio, null)
        var item: ProdutosItem = list[position]

        var imagem_subitem: ImageView = view.findViewById(R.id.imageview_subitem) as ImageView
        var mascara_imagem_subitem: RelativeLayout = view.findViewById(R.id.relative_mascara) as RelativeLayout
        var selo_numero: TextView = view.findViewById(R.id.text_selos_produto) as TextView
        var imagem_medalha: ImageView = view.findViewById(br.com.voceqpad.pokeyou.R.id.imagem_medalha) as ImageView
        var layout_fundo_medalha: RelativeLayout = view.findViewById(R.id.img_fundo_selos) as RelativeLayout

        view.setOnClickListener {
            // The comparison is inclusive. Example: with novosPontosUsuario 40, nivel 40 fires
            // onSelectPremio and nivel 50 is ignored.
            if((item.nivel ?: 0.0) <= novosPontosUsuario){
                listener?.onSelectPremio(item, position)
            }
        }

        // The image is loaded only when UIUtil reports the context as available. Otherwise the
        // ImageView keeps whatever the layout defines.
        if (UIUtil(context).contextIsAvailable(context)) {
            Glide.with(context).load(item.imagemPremio).into(imagem_subitem)
        }

        val nivel = item.nivel

        // A null nivel shows as 0, matching the click and lock checks that treat null as 0.0. The
        // fraction is truncated, so 12.9 shows as 12.
        selo_numero.text = (nivel ?: 0.0).toInt().toString()

        // This uses the same threshold as the click check, so a page looks locked exactly when its
        // taps are ignored.
        if((item.nivel  ?: 0.0) > novosPontosUsuario){
            mascara_imagem_subitem.visibility =View.VISIBLE
            layout_fundo_medalha.setBackgroundResource(R.drawable.corner_button_cinza)
            imagem_medalha.setBackgroundResource(R.drawable.medalha_alfa)
            selo_numero.setTextColor(ContextCompat.getColor(context, R.color.cinza_fundo))

        } else {
            selo_numero.setTextColor(Color.WHITE)
            imagem_medalha.setBackgroundResource(R.drawable.ic_medalha_cardapio)
            layout_fundo_medalha.setBackgroundResource(R.drawable.corner_button_primary)
            mascara_imagem_subitem.visibility =View.GONE
        }

        // The page must be in the container before it is returned, because destroyItem later
        // removes this same view.
        container.addView(view)
        return view
    }



    /**
     * Receives the chosen product and its page index in the pager.
     */
    interface OnPremioClick {
        fun onSelectPremio(item: ProdutosItem, index: Int)
    }
}
