/*
 * Fills bottom-sheet layouts with model data and connects their buttons to callbacks from the
 * caller, plus a few small view helpers. Each build function works on the sheet's root view: it
 * finds children by id, sets text, colors or adapters, and registers click listeners. Many
 * listeners first call hide(), which only sets the behavior state to STATE_HIDDEN, and then invoke
 * the callback. Callers must pass a sheet whose layout has every id the function looks up. The
 * rate bar also subscribes to a LiveData through owner.observe, and its send button reads the star
 * count stored by the most recent Expand state.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.mikhaellopez.circularimageview.CircularImageView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Lugar
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadesRetiradaItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.PontosCarteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.ProdutoIndisponivel
import ralvirix.voceqpad.com.br.ralvirix.data.model.tipoCarteiraExtrato
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.EnderecoCadastradoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosIndisponiveisAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.views.CustomRateStar

/**
 * Passing the parent with attachToRoot false lets the XML layout params resolve against this
 * ViewGroup without adding the view; the caller must add it.
 */
fun ViewGroup.inflate(layoutResId: Int): View = LayoutInflater.from(context)
    .inflate(layoutResId, this, false)

fun BottomSheetBehavior<View>.buildInformationBar(context: Context, bottomSheet: View, detail: Cupons) {
    bottomSheet.apply {
        findViewById<TextView>(R.id.txtTitle).text = detail.nome
        // Only the first ten characters reach stringToDate; a string shorter than ten characters
        // throws StringIndexOutOfBoundsException.
        findViewById<TextView>(R.id.txtInitialDate).text = stringToDate(detail.dataAdicionado.substring(0,10))
        findViewById<TextView>(R.id.txtFinalDate).text = stringToDate(detail.dataExpiracao.substring(0,10))
        findViewById<TextView>(R.id.txtDescription).text = detail.descricao

        // No View method named hide exists, so this resolves to the BottomSheetBehavior extension
        // below and collapses the sheet to STATE_HIDDEN.
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            hide()
        }

        // tipoValor 1 formats the value as currency, and any other value shows a percentage. In
        // both branches, a valor of 0.0 with a positive valorCupomModalidadeRetirada shows the
        // modality value and reveals txtTaxa. A null modality value counts as 0.0, so it takes the
        // else branch.
        if (detail.tipoValor == 1) {
            if (detail.valor == 0.0 &&  (detail.valorCupomModalidadeRetirada ?: 0.0) > 0.0){
                findViewById<TextView>(R.id.txtMoney).text = formatCurrency(detail.valorCupomModalidadeRetirada!!)
                findViewById<TextView>(R.id.txtTaxa).visibility = View.VISIBLE
            }else {
                findViewById<TextView>(R.id.txtMoney).text = formatCurrency(detail.valor)
                findViewById<TextView>(R.id.txtTaxa).visibility = View.GONE
            }
        }else {
            if (detail.valor == 0.0 &&  (detail.valorCupomModalidadeRetirada ?: 0.0) > 0.0){
                // toInt truncates, so a modality value of 12.9 is shown as "12%".
                findViewById<TextView>(R.id.txtMoney).text = "${detail.valorCupomModalidadeRetirada!!.toInt()}%"
                findViewById<TextView>(R.id.txtTaxa).visibility = View.VISIBLE
            }else {
                findViewById<TextView>(R.id.txtMoney).text = "${detail.valor.toInt()}%"
                findViewById<TextView>(R.id.txtTaxa).visibility = View.GONE
            }
        }
    }
}

fun BottomSheetBehavior<View>.buildInformationBarCupomInvalido(context: Context, bottomSheet: View, textProdutos: String, item:Cupons, validate:(item:Cupons)->Unit) {
    bottomSheet.apply {
        // The span offsets below are counted against this exact literal: "condições de uso" starts
        // at index 50 and is 16 characters long, so it ends at 66 (exclusive). Any change to the
        // sentence requires recounting them.
        val textCupom = SpannableString("Todos os itens dentro do carrinho devem seguir as condi\u00e7\u00f5es de uso do cupom")
        val clickableSpan =  object : ClickableSpan() {
            override fun onClick(textView: View) {
                validate(item)
            }
        }

        val bold = StyleSpan(Typeface.BOLD)

        // "condições de uso" becomes a bold, clickable link
        textCupom.setSpan(clickableSpan, 50, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textCupom.setSpan(bold, 50, 66, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        findViewById<TextView>(R.id.txtTitleCupom).text = textCupom
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan, and
        // validate would never run.
        findViewById<TextView>(R.id.txtTitleCupom).movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the link area from flashing the default selection color
        // when pressed.
        findViewById<TextView>(R.id.txtTitleCupom).setHighlightColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.txtProdutos).text =textProdutos

        findViewById<ImageView>(R.id.imgCloseCupom).setOnClickListener {
            hide()
        }
    }
}

fun BottomSheetBehavior<View>.buildRateBar(
    owner: LifecycleOwner,
    lugar: Lugar,
    comanda: Int,
    bottomSheet: View,
    listener: CustomRateStar.StarListener,
    state: MutableLiveData<HomeDeliveryActivity.State>,
    validate: (Boolean, String, String, String, String, Int) -> Unit
) {
    bottomSheet.apply {
        // The Expand observer writes this captured local and the send button reads it, so it holds
        // the last star count received. It stays 0 if no Expand state arrives before send.
        var starNumber = 0
        // Only Expand states are handled; any other State value is ignored.
        owner.observe(state) {
            when (it) {
                is HomeDeliveryActivity.State.Expand -> {
                    // The slide-in runs only the first time, while root_info is still hidden. It
                    // moves the whole sheet up from 400 pixels below over 350 ms, and fillAfter
                    // keeps it at its final position.
                    if (it.value && findViewById<ConstraintLayout>(R.id.root_info).visibility != View.VISIBLE) {
                        val animate = TranslateAnimation(0f, 0f, 400f, 0f)
                        animate.duration = 350
                        animate.fillAfter = true
                        animate.interpolator = DecelerateInterpolator()
                        startAnimation(animate)
                        findViewById<ConstraintLayout>(R.id.root_info).visibility = View.VISIBLE
                    }
                    starNumber = it.number
                    // One or two stars ask what went wrong, three asks how to improve, and four or
                    // five thank the user. Any other number, such as 0, gets the generic message.
                    when (it.number) {
                        1, 2 -> findViewById<TextView>(R.id.txt_thanks).text =
                            "Que pena! Poderia nos contar o que n\u00e3o foi bom ou como melhorar?"

                        3 -> findViewById<TextView>(R.id.txt_thanks).text =
                            "Obrigado! Mas ainda n\u00e3o foi perfeito, n\u00e3o \u00e9? Como podemos melhorar?"

                        4, 5 -> findViewById<TextView>(R.id.txt_thanks).text =
                            "Uhuull, ficamos felizes. Tem alguma sugest\u00e3o ou elogio para tornarmos sua experiencia ainda melhor?"

                        else -> findViewById<TextView>(R.id.txt_thanks).text = "Obrigado! Deixe-nos alguma sugest\u00e3o ou coment\u00e1rio."
                    }
                }
            }
        }

        if (UIUtil(context).contextIsAvailable(context)) {
            Glide.with(findViewById<CircularImageView>(R.id.img_logo))
                .load(lugar.logo)
                .into(findViewById<CircularImageView>(R.id.img_logo))
        }
        findViewById<TextView>(R.id.txt_place).text = lugar.nome
        findViewById<CustomRateStar>(R.id.start_rate).setListener(listener)

        // Closing still reports to the caller with false, an empty comment and an empty rating. A
        // null lugar.nome becomes "" and a null id becomes 0.
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            hide()
            validate(false, "", "", comanda.toString(), lugar.nome ?: "", lugar.id ?: 0)
        }
        // Sending does not hide the sheet; the caller decides that in validate. The rating is
        // passed as a string, so 4 stars becomes "4".
        findViewById<LinearLayout>(R.id.btn_send).setOnClickListener {
            validate(
                true,
                findViewById<EditText>(R.id.edit_coment).text.toString(),
                starNumber.toString(),
                comanda.toString(),
                lugar.nome ?: "",
                lugar.id ?: 0
            )
        }
    }
}

fun BottomSheetBehavior<View>.buildGpsBar(
    bottomSheet: View,
    permissaoApp: Boolean,
    validate: (Boolean, Boolean) -> Unit
) {
    bottomSheet.apply{
        // true selects the text about the app lacking location permission, and false the text
        // about location being switched off.
        if (permissaoApp) {
            findViewById<TextView>(R.id.txt_localizacao).text =
                "A sua localiza\u00e7\u00e3o parece n\u00e3o estar liberada para o aplicativo, por isso n\u00e3o conseguimos mostrar sua posi\u00e7\u00e3o em tempo real. Libera-a para poder visualizar, ou navegue sem localiza\u00e7\u00e3o."
        } else {
            findViewById<TextView>(R.id.txt_localizacao).text =
                "A sua localiza\u00e7\u00e3o parece n\u00e3o estar ativa, por isso n\u00e3o conseguimos mostrar sua posi\u00e7\u00e3o em tempo real. Ative-a para poder visualizar, ou navegue sem localiza\u00e7\u00e3o."
        }
        findViewById<Button>(R.id.bt_ativar).setOnClickListener {
            hide()
            // permissaoApp is passed back so the caller knows which of the two situations the user
            // answered.
            validate(true, permissaoApp)
        }

        findViewById<Button>(R.id.bt_sem_localizacao).setOnClickListener {
            hide()
            validate(false, permissaoApp)
        }

        // An empty listener makes the sheet clickable, so taps on its background are consumed
        // instead of reaching views underneath. The other empty listeners in this file do the
        // same.
        setOnClickListener {  }
    }
}

/**
 * The only setup is the touch-consuming listener; the layout's content comes from its XML.
 */
fun BottomSheetBehavior<View>.buildUsoSaldoBar(bottomSheet: View) {
    bottomSheet.apply{
        setOnClickListener {  }
    }
}

fun BottomSheetBehavior<View>.buildTrocoAvisoBar(bottomSheet: View) {
    bottomSheet.apply{
        setOnClickListener {  }
    }
}

fun BottomSheetBehavior<View>.buildExcluirCartaoBar(
    bottomSheet: View,
    cartao: CartoesItem,
    excluirCartao: (CartoesItem) -> Unit
) {
    bottomSheet.apply{

        // Html.fromHtml bolds the brand and the card data with a line break between them.
        // substring(4) drops the first four characters of dados and throws if it is shorter.
        findViewById<TextView>(R.id.txt_excluir_cartao).text =
            Html.fromHtml("Confirmando, o cart\u00e3o <b>${cartao.bandeira}<br> ${cartao.dados.substring(4)}</b> ser\u00e1 exclu\u00eddo da sua carteira.")

        findViewById<Button>(R.id.bt_confirmar_excluir).setOnClickListener {
            hide()
            // The sheet is hidden before excluirCartao runs, so the deletion callback starts with
            // the sheet already dismissed.
            excluirCartao(cartao)
        }

        findViewById<TextView>(R.id.bt_cancelar_excluir).setOnClickListener {
            hide()
        }

        setOnClickListener {  }
    }
}

fun BottomSheetBehavior<View>.buildExtratoBar(bottomSheet: View, pontos: PontosCarteira) {
    bottomSheet.apply {

        setOnClickListener { }

        // A null valor is shown as 0.0, and null dates become empty strings instead of reaching
        // substring.
        val gastos = pontos.valor ?: 0.0
        val data = if (pontos.data != null) stringToDate(pontos.data!!.substring(0, 10)) else ""
        val dataValidade = if (pontos.dataExpiracao != null) stringToDate(pontos.dataExpiracao!!.substring(0, 10)) else ""

        // Consumption, removal, inactivity, refund and expiry entries share the same red styling
        // and differ only in wording. Every other type counts as a credit: it is green, gets a "+"
        // prefix, and is the only case that shows dataValidade.
        when (pontos.tipoMovimentacaoPontuacaoId) {
            tipoCarteiraExtrato.Consumo.value -> {
                findViewById<TextView>(R.id.txt_data).text = data
                findViewById<TextView>(R.id.txt_descricao).text = String.format("Valor de %s debitado do seu saldo", formatCurrency(gastos))
                findViewById<TextView>(R.id.txt_exp).text = "Motivo: uso de saldo"
                // The eight-digit color is ARGB: the card uses the same red as the text at alpha
                // 0x14, a faint tint behind the amount.
                findViewById<CardView>(R.id.card_valor).setCardBackgroundColor(Color.parseColor("#14FF8181"))
                findViewById<TextView>(R.id.text_valor).setTextColor(Color.parseColor("#FF8181"))
                findViewById<TextView>(R.id.text_valor).text = formatCurrency(gastos)
            }
            tipoCarteiraExtrato.RemocaoEmpresa.value, tipoCarteiraExtrato.Inatividade.value, tipoCarteiraExtrato.Estorno.value -> {
                findViewById<TextView>(R.id.txt_data).text = data
                findViewById<TextView>(R.id.txt_descricao).text = String.format("Valor de %s removido do seu saldo", formatCurrency(gastos))
                findViewById<TextView>(R.id.txt_exp).text = "Motivo: removido do seu saldo"
                findViewById<CardView>(R.id.card_valor).setCardBackgroundColor(Color.parseColor("#14FF8181"))
                findViewById<TextView>(R.id.text_valor).setTextColor(Color.parseColor("#FF8181"))
                findViewById<TextView>(R.id.text_valor).text = formatCurrency(gastos)
            }
            tipoCarteiraExtrato.Expirado.value -> {
                findViewById<TextView>(R.id.txt_data).text = data
                findViewById<TextView>(R.id.txt_descricao).text = String.format("Valor de %s removido do seu saldo", formatCurrency(gastos))
                findViewById<TextView>(R.id.txt_exp).text = "Motivo: Prazo expirado"
                findViewById<CardView>(R.id.card_valor).setCardBackgroundColor(Color.parseColor("#14FF8181"))
                findViewById<TextView>(R.id.text_valor).setTextColor(Color.parseColor("#FF8181"))
                findViewById<TextView>(R.id.text_valor).text = formatCurrency(gastos)
            }
            else -> {
                findViewById<TextView>(R.id.txt_data).text = data
                findViewById<TextView>(R.id.txt_descricao).text = String.format("Voc\u00ea recebeu +%s em cr\u00e9ditos", formatCurrency(gastos))
                findViewById<TextView>(R.id.txt_exp).text = "Expira em: $dataValidade"
                findViewById<CardView>(R.id.card_valor).setCardBackgroundColor(Color.parseColor("#14ABB35A"))
                findViewById<TextView>(R.id.text_valor).setTextColor(Color.parseColor("#ABB35A"))
                findViewById<TextView>(R.id.text_valor).text = "+${formatCurrency(gastos)}"
            }
        }
    }
}

fun BottomSheetBehavior<View>.buildLoading(
    bottomSheet: View
) {
    // A loading sheet only needs to swallow taps; it has no controls.
    bottomSheet.setOnClickListener { }
}

fun BottomSheetBehavior<View>.buildKiloComandaFechadaBar(
    bottomSheet: View,
    validate: () -> Unit
) {
    bottomSheet.apply {
        // Neither kilo sheet hides itself; hiding, if needed, is left to validate.
        findViewById<Button>(R.id.bt_comanda_kilo_fechada).setOnClickListener {
            validate()
        }
    }
}
fun BottomSheetBehavior<View>.buildKiloComandaKiloBar(
    bottomSheet: View,
    validate: () -> Unit
) {
    bottomSheet.apply {
        findViewById<Button>(R.id.bt_confirmar_comanda).setOnClickListener {
            validate()
        }
    }
}

fun BottomSheetBehavior<View>.buildCienteBar(
    bottomSheet: View,
    textUm: String,
    textDois: String,
    context: Context,
    validate: () -> Unit
) {
    bottomSheet.apply {

        // The text is cleared first so that calling this again replaces the previous content
        // instead of appending to it.
        findViewById<TextView>(R.id.txt_ciente).text = ""
        findViewById<TextView>(R.id.txt_ciente).append(getColoredString(textUm, Color.parseColor("#949494")))
        // textDois gets a leading space so it does not run into textUm, and it is drawn in the
        // app's primary color while textUm is gray.
        findViewById<TextView>(R.id.txt_ciente).append(getColoredString(" $textDois", ContextCompat.getColor(context, R.color.primaryColor)))

        findViewById<Button>(R.id.bt_comprar_ciente).setOnClickListener {
            validate()
        }
    }
}

fun BottomSheetBehavior<View>.buildPoliticaPrivacidade(
    bottomSheet: View,
    validate: () -> Unit
) {
    bottomSheet.apply {
        // Tapping the acceptance area restyles it and enables bt_continuar. Nothing here turns it
        // back off, so acceptance is one-way.
        findViewById<RelativeLayout>(R.id.relative_aceite_termos).setOnClickListener {
            findViewById<RelativeLayout>(R.id.relative_aceite_termos).setBackgroundResource(R.drawable.corner_button_primary)
            findViewById<Button>(R.id.bt_continuar).setBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor))
            findViewById<Button>(R.id.bt_continuar).isEnabled = true
        }

        // While bt_continuar is disabled, Android does not deliver its clicks, so validate fires
        // only after acceptance.
        findViewById<Button>(R.id.bt_continuar).setOnClickListener {
            validate()
        }
    }
}

fun BottomSheetBehavior<View>.buildPoliticaCookies(
    bottomSheet: View,
    aceitar: () -> Unit,
    recusar: () -> Unit
) {
    bottomSheet.apply {
        // Neither cookie button hides the sheet; both just forward to the caller.
        findViewById<Button>(R.id.bt_aceitar_cookies).setOnClickListener {
            aceitar()
        }
        findViewById<Button>(R.id.bt_recusar_cookies).setOnClickListener {
            recusar()
        }
    }
}

/**
 * colorId receives a resolved color int, not a resource id: callers pass Color.parseColor or
 * ContextCompat.getColor results. The span covers the whole string.
 */
private fun getColoredString(mString: String, colorId: Int): Spannable {
    val spannable: Spannable = SpannableString(mString)
    spannable.setSpan(
        ForegroundColorSpan(colorId),
        0,
        spannable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannable
}

fun BottomSheetBehavior<View>.buildProductsBar(context: Context, bottomSheet: View, products: List<ProdutoIndisponivel>, validate: () -> Unit) {
    bottomSheet.apply {
        // Nested scrolling is turned off so the list does not pass nested scroll events to the
        // surrounding sheet.
        findViewById<RecyclerView>(R.id.list_itens)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.list_itens)?.isNestedScrollingEnabled = false
        // The adapter is given the RecyclerView itself as well as the products.
        findViewById<RecyclerView>(R.id.list_itens).adapter = ProdutosIndisponiveisAdapter(products, context, findViewById<RecyclerView>(R.id.list_itens))

        findViewById<ImageView>(R.id.im_close).setOnClickListener {
            validate()
        }
    }
}

fun BottomSheetBehavior<View>.buildModalidadesBar(context: Context, bottomSheet: View, modalidades: List<ModalidadesRetiradaItem>, modalidadeDelivery: () -> Unit, modalidadeRetirada: () -> Unit) {
    bottomSheet.apply {
        // The title depends on which pickup modes appear in the list. Both LOCAL and VIAGEM give
        // the two-line title, LOCAL alone gives "COMER NO LOCAL", and anything else, including an
        // empty list, falls back to "PARA LEVAR".
        val local = modalidades.filter { it.modalidadeRetirada == ModalidadeRetirada.LOCAL.value }
        val viagem = modalidades.filter { it.modalidadeRetirada == ModalidadeRetirada.VIAGEM.value }
        if (local.isNotEmpty() && viagem.isNotEmpty()) {
            findViewById<TextView>(R.id.text_title_retirada).text = "PARA LEVAR\nOU COMER NO LOCAL"
        } else if (local.isNotEmpty()){
            findViewById<TextView>(R.id.text_title_retirada).text = "COMER NO LOCAL"
        } else {
            findViewById<TextView>(R.id.text_title_retirada).text = "PARA LEVAR"
        }
        findViewById<RelativeLayout>(R.id.card_delivery).setOnClickListener {
            modalidadeDelivery()
        }
        findViewById<RelativeLayout>(R.id.card_retirada).setOnClickListener {
            modalidadeRetirada()
        }
    }
}

fun BottomSheetBehavior<View>.buildProductsIndisponiveisBar(context: Context, bottomSheet: View, products: List<ProdutoIndisponivel>, removerItem: () -> Unit, limparCarrinho: () -> Unit) {
    bottomSheet.apply {
        findViewById<TextView>(R.id.txtProdutosIndisponiveis).text = ""
        // Each product adds one "- titulo" line ending in a newline, so two products produce two
        // lines plus a trailing line break. An empty list leaves the view blank.
        var text: String = ""
        products.forEach {
            text += "- ${it.titulo}\n"
        }
        findViewById<TextView>(R.id.txtProdutosIndisponiveis).text = text
        // Neither button hides the sheet; the callbacks decide what happens next.
        findViewById<TextView>(R.id.bt_limpar_carrinho).setOnClickListener {
            limparCarrinho()
        }

        findViewById<Button>(R.id.bt_remover_item).setOnClickListener {
            removerItem()
        }
    }
}

fun BottomSheetBehavior<View>.buildAddressBar(context: Context, bottomSheet: View, enderecos: ArrayList<Endereco>, listener: EnderecoCadastradoAdapter.OnEnderecoItemSwipe) {
    bottomSheet.apply {
        // Same list setup as the products sheet. Swipe handling is delegated to the adapter
        // through listener.
        findViewById<RecyclerView>(R.id.recyclerview_enderecos)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerview_enderecos)?.isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerview_enderecos).adapter = EnderecoCadastradoAdapter(enderecos, context, listener)
    }
}



/**
 * Only the behavior state changes; the sheet's content must already be built by one of the
 * functions above.
 */
fun BottomSheetBehavior<View>.show() {
    state = BottomSheetBehavior.STATE_EXPANDED
}
fun BottomSheetBehavior<View>.hide() {
    state = BottomSheetBehavior.STATE_HIDDEN
}
/**
 * The extension and this top-level function would both compile to a static
 * show(BottomSheetBehavior) method. The distinct JVM names avoid that clash and give Java callers
 * showSheet and hideSheet.
 */
@JvmName("showSheet") fun show(behavior: BottomSheetBehavior<View>) = behavior.show()
@JvmName("hideSheet") fun hide(behavior: BottomSheetBehavior<View>) = behavior.hide()

fun TabLayout.addStartPadding(padding: Float) {
    // TabLayout's first child is taken as the ViewGroup holding the tab views. Only the first
    // tab's left margin changes, converted from padding through toPixel.
    if (tabCount > 0) {
        val firstId = getChildAt(0)
        if (firstId != null && firstId is ViewGroup) {
            val firstElement = firstId.getChildAt(0)
            // The cast assumes the tab view has margin layout params; other params types would
            // throw ClassCastException.
            val firstElementLayoutParams =
                firstElement.layoutParams as ViewGroup.MarginLayoutParams
            firstElementLayoutParams.leftMargin = padding.toPixel(
                context
            ).toInt()
        }
    }
}


fun AppCompatButton.tintDrawable(
    @ColorInt color: Int
) {
    // compoundDrawablesRelative holds start, top, end and bottom, and absent slots are null and
    // skipped. MULTIPLY scales each channel, so white areas take the tint color and black stays
    // black.
    for (drawable in compoundDrawablesRelative) {
        drawable?.let {
            it.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }
}


fun RecyclerView.runLayoutAnimation(animation: Int) {
    val controller = AnimationUtils.loadLayoutAnimation(context, animation)
    layoutAnimation = controller
    // Rebinding every item makes the children lay out again, which is when the layout animation
    // plays.
    adapter?.notifyDataSetChanged()
    // The controller is assigned before scheduling so the next layout pass uses the newly loaded
    // animation.
    scheduleLayoutAnimation()
}
