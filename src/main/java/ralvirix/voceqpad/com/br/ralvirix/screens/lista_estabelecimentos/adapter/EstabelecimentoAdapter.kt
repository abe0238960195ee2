/*
 * Builds one pager page for each Estabelecimento, showing its images, name, address, optional
 * distance, a status overlay and a cashback badge. A tap on a page is routed to the screen that
 * fits the establishment's menu type and status. instantiateItem fills the view and installs the
 * click handler. The handler calls an analytics method on the hosting
 * ListaEstabelecimentosActivity and then dispatches to one of three private methods. Those methods
 * either start an activity or ask the host to show a status banner, so the context must be that
 * activity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusEstabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_horizontal.CardapioHorizontalHorizontalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_kilo.HomeKiloActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.manutencao.ManutencaoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.qrcode.QRCodeProdutoActivity
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

/**
 * showDistancia decides whether the distance label may appear, and modalidadeSelecionada is
 * compared with ModalidadeRetirada.KILO.value to pick the flow for NORMAL menus.
 */
class EstabelecimentoAdapter(
    var context: Context,
    var list: List<Estabelecimento>,
    var showDistancia: Boolean,
    var deepLinkEstabelecimentoId: Int,
    var deepLinkProdutoId: Int,
    var modalidadeSelecionada: Int,
) : PagerAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = list.size

    /**
     * The key returned by instantiateItem is the page view itself, so a page matches only its own
     * view.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewLayout = inflater.inflate(R.layout.item_clusters_estabelecimento, null)
        val item = list[position]


        //IMAGEM SUBITEM
        val imgSubitem = viewLayout.findViewById<ImageView>(R.id.imageview_subitem)

        // Only four statuses show the overlay; every other status leaves the layout as inflated.
        setUpPlaceHolderStatus(item, viewLayout)

        // The whole page is clickable, and the analytics call runs on every tap before dispatch,
        // even when no screen opens.
        viewLayout.setOnClickListener {
            (context as ListaEstabelecimentosActivity).
            logAnalytics_retirar_na_loja(item.nome)

            // A NORMAL menu takes the kilo flow when the selected modality is KILO and the regular
            // menu otherwise. QRCODE and BARCODE share one flow, and any other type only logs.
            when (item.tipoCardapio) {
                TipoCardapio.NORMAL -> {
                    if (modalidadeSelecionada == ModalidadeRetirada.KILO.value) {
                        setKiloListener(item)
                    } else {
                        setCardapioNormalListener(item)
                    }
                }
                TipoCardapio.QRCODE, TipoCardapio.BARCODE -> setCardapioQRCodeListener(item)
                TipoCardapio.KILO -> setKiloListener(item)
                else -> {}
            }
        }

        val imgLogo = viewLayout.findViewById<ImageView>(R.id.imageview_logo)
        // When the context is not available, both image loads are skipped and the two image views
        // stay empty.
        if (UIUtil(context).contextIsAvailable(context)){
            Glide.with(context)
                .load(item.imagem?.empresa)
                .into(imgSubitem)


            Glide.with(context)
                .load(item.imagem?.logo)
                .apply(
                    RequestOptions()
                        .fitCenter()
                )
                .into(imgLogo)
        }

        //NOME
        val tvNome = viewLayout.findViewById<TextView>(R.id.textview_restaurante_nome)
        tvNome.text = item.nome

        //CATEGORIA
        val tvCategoria = viewLayout.findViewById<TextView>(R.id.textview_restaurante_categoria)
        tvCategoria.text = item.categoria
        // The category text is filled in but the view is hidden.
        tvCategoria.visibility = View.GONE

        //ENDEREÇO
        val tvEndereco = viewLayout.findViewById<TextView>(R.id.textview_restaurante_endereco)
        tvEndereco.text = item.localizacao?.endereco
        tvEndereco.visibility = View.VISIBLE

        val tvRestauranteDistancia = viewLayout.findViewById<TextView>(R.id.textview_restaurante_ditancia)

        // The distance shows only when it is present and showDistancia is true; a distance of 1.2
        // renders as "1.2 km".
        if (item.localizacao?.distancia != null && showDistancia){
            tvRestauranteDistancia.visibility = View.VISIBLE
            tvRestauranteDistancia.text = "${item.localizacao?.distancia} km"
        } else {
            tvRestauranteDistancia.visibility = View.GONE
        }

        // The page is attached before the cashback views are filled, and the badge is then set on
        // the already attached view.
        container.addView(viewLayout)

        // These cashback views are looked up through a different R class than the rest of the
        // layout.
        val textCashback = viewLayout.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_cashback)
        val relativeCashback = viewLayout.findViewById<RelativeLayout>(br.com.voceqpad.pokeyou.R.id.relative_cashback)

        // The badge shows only when the first loyalty model has positive points. A null or empty
        // list, or zero points, hides it.
        if ((item.fidelidadeModelosPontos?.size ?: 0)> 0){
            if (((item.fidelidadeModelosPontos?.first()?.pontos) ?: 0.0) > 0){
                var cashback = (item.fidelidadeModelosPontos?.first()?.pontos) ?: 0.0
                // Points are truncated, not rounded: 7.9 points gives "AQUI TEM 7% DE CASHBACK",
                // and %% produces the literal percent sign.
                textCashback.text = String.format("AQUI TEM %d%% DE CASHBACK", cashback.toInt())
                relativeCashback.visibility = View.VISIBLE
            } else {
                relativeCashback.visibility = View.GONE
            }
        } else {
            relativeCashback.visibility = View.GONE
        }
        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key is the page view returned by instantiateItem for this position.
        container.removeView(obj as? View)
    }

    /**
     * Maps the model status to the icon and string resource of the matching
     * StatusEstabelecimentoView. FECHADO_TEMPORARIAMENTE_BALCAO uses the FECHADO_TEMPORARIAMENTE
     * entry, and unmatched statuses return early.
     */
    private fun setUpPlaceHolderStatus(item: Estabelecimento, viewLayout: View){
        var icone: Int? = null
        var status: String? = null
        when (item.status) {
            StatusEstabelecimento.FECHADO -> {
                icone = StatusEstabelecimentoView.FECHADO.icone
                status = context.resources.getString(StatusEstabelecimentoView.FECHADO.status)
            }
            StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_BALCAO -> {
                icone = StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE.icone
                status = context.resources.getString(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE.status)
            }
            StatusEstabelecimento.MANUTENCAO -> {
                icone = StatusEstabelecimentoView.MANUTENCAO.icone
                status = context.resources.getString(StatusEstabelecimentoView.MANUTENCAO.status)
            }
            StatusEstabelecimento.SEM_COMUNICACAO -> {
                icone = StatusEstabelecimentoView.SEM_COMUNICACAO.icone
                status = context.resources.getString(StatusEstabelecimentoView.SEM_COMUNICACAO.status)
            }
            else -> return
        }

        // The ?.let skips the update when the layout has no placeholder_status view.
        viewLayout.findViewById<View>(R.id.placeholder_status)?.let { placeholderView ->
            placeholderView.visibility = View.VISIBLE
            placeholderView.findViewById<TextView>(R.id.txt_status).text = status
            // Every branch of the when that reaches this point sets icone, so the non-null
            // assertion holds.
            placeholderView.findViewById<ImageView>(R.id.img_status).setImageResource(icone!!)
        }
    }

    /**
     * Only ABERTO opens the QR code product screen and only MANUTENCAO opens the maintenance
     * screen; every other status makes the tap do nothing.
     */
    private fun setCardapioQRCodeListener(item: Estabelecimento) {
        when (item.status) {
            StatusEstabelecimento.ABERTO -> {
                val intent = QRCodeProdutoActivity.startIntent(context, item)
                ContextCompat.startActivity(context, intent, null)
            }
            StatusEstabelecimento.MANUTENCAO -> {
                val intent = Intent(context, ManutencaoActivity::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
            else -> {}
        }
    }

    /**
     * Needs a non-null id and does not look at the status. TRADICIONAL opens the vertical menu,
     * INSALATA and CORREDOR open the horizontal one, and any other layout or a null id does
     * nothing.
     */
    private fun setCardapioNormalListener(item: Estabelecimento) {
        item.id?.let { estabelecimentoId ->
            when (item.tipoLayoutCardapio) {
                TipoLayoutCardapio.TRADICIONAL -> {
                    val intent = CardapioVerticalActivity.startIntent(
                        context, estabelecimentoId
                    )
                    ContextCompat.startActivity(context, intent, null)
                }
                TipoLayoutCardapio.INSALATA, TipoLayoutCardapio.CORREDOR -> {
                    val intent = CardapioHorizontalHorizontalActivity.startIntent(
                        context, estabelecimentoId
                    )
                    ContextCompat.startActivity(context, intent, null)
                }
                else -> {}
            }
        }
    }

    /**
     * ABERTO opens the kilo home with the whole establishment, and MANUTENCAO opens the
     * maintenance screen. The closed, temporarily closed and no-communication statuses show a
     * banner on the host activity instead of navigating, and any other status does nothing.
     */
    private fun setKiloListener(item: Estabelecimento) {
        when (item.status) {
            StatusEstabelecimento.ABERTO -> {
                val intent = HomeKiloActivity.startIntent(context, item)
                ContextCompat.startActivity(context, intent, null)
            }
            StatusEstabelecimento.FECHADO -> {
                (context as ListaEstabelecimentosActivity).showBanner(StatusEstabelecimentoView.FECHADO)
            }
            StatusEstabelecimento.FECHADO_TEMPORARIAMENTE_BALCAO -> {
                (context as ListaEstabelecimentosActivity).showBanner(StatusEstabelecimentoView.FECHADO_TEMPORARIAMENTE)
            }
            StatusEstabelecimento.MANUTENCAO -> {
                val intent = Intent(context, ManutencaoActivity::class.java)
                ContextCompat.startActivity(context, intent, null)
            }
            StatusEstabelecimento.SEM_COMUNICACAO -> {
                (context as ListaEstabelecimentosActivity).showBanner(StatusEstabelecimentoView.SEM_COMUNICACAO)
            }
            else -> {}
        }
    }
}
