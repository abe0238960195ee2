/*
 * Feeds a RecyclerView on the product detail screen from a flat list of ListItem rows: a
 * description row, group headers, add/remove rows, check rows and an observation field. It picks a
 * holder and a layout for each row type, and for most types a second layout when
 * tipoLayoutCardapio is INSALATA. Each header carries its group's AcompanhamentoViewModel. Item
 * rows read that group's itensAdicionados and maximo while binding, so they can dim further picks
 * once the group is full. A tap on an add, remove or check row changes the item's quantidade and
 * the header's itensAdicionados together, then updateAdapter redraws every row and hands all
 * header groups to the registered AcompanhamentoListern. setShowDestaqueObrigatorio marks one
 * header to draw in the error color with a shake, and picking an item in that group clears the
 * mark.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.adapter

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.Locale

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoLayoutCardapio
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.HeaderItem
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemAddRemove
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemCheck
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemDescricao
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.item_view.ItemObs
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

/**
 * Item rows find their header by comparing their itensItem.nomeAcompanhamento with the header's
 * acompanhamentosItem.nome. The result is cast to HeaderItem, so every check and add/remove row
 * needs a header with exactly that name somewhere in itens. When two headers share a name, the
 * first one in list order is used.
 */
class AcompanhamentoAdapter(
    val context: Context,
    var itens: ArrayList<ListItem>,
    var tipoLayoutCardapio: TipoLayoutCardapio? = null,
    val onEditTextObsListner: ((Boolean) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter position of the header to draw as a required group that still needs a pick, or null
     * for no highlight. It is cleared when an item is added to that group through the check, plus
     * or initial add buttons.
     */
    private var indexOfDestaqueObrigatorio: Int? = null
    /**
     * Optional receiver of the header groups after each change; updateAdapter skips the call while
     * it is null.
     */
    private var listern: AcompanhamentoListern? = null
    /**
     * Position of the header whose shake last played, so repeated rebinds of the same highlighted
     * header do not replay it; -1 matches no position. Nothing in this class resets it, so marking
     * the same position again later gives the colors without the shake.
     */
    private var showAnimObrigatorio: Int = -1

    /**
     * The view type comes straight from each ListItem, and onCreateViewHolder maps the same
     * constants back to layouts.
     */
    override fun getItemViewType(position: Int) = itens[position].getType()

    /**
     * Keeps the given list reference as it is. The header and item objects inside it are then
     * changed in place by later taps.
     */
    fun replaceData(list: ArrayList<ListItem>) {
        this.itens = list
        notifyDataSetChanged()
    }

    fun setListern(listern: AcompanhamentoListern) {
        this.listern = listern
    }

    /**
     * A full refresh is used because the header that was highlighted before also has to be redrawn
     * in its normal colors.
     */
    fun setShowDestaqueObrigatorio(indexOfDestaqueObrigatorio: Int) {
        this.indexOfDestaqueObrigatorio = indexOfDestaqueObrigatorio
        notifyDataSetChanged()
    }

    /**
     * Expects the ItemDescricao at position 0; the cast fails for any other row there. Both prices
     * are written into its itensItem before the redraw, so the description row picks them up in
     * onBindViewHolder.
     */
    fun atualizaPreco(preco: Double, precoPromocional: Double) {
        (itens[0] as ItemDescricao).itensItem.preco = preco
        (itens[0] as ItemDescricao).itensItem.precoPromocional = precoPromocional
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Each branch below casts the row and the holder to the classes that onCreateViewHolder
        // paired with this type.
        val type = getItemViewType(position)

        if (type == ListItem.TYPE_DESC) {
            val item = (itens[position] as ItemDescricao)
            val viewHolder = (holder as ViewHolderDescricao)

            viewHolder.let {
                // A promotional price above zero swaps the roles of the two views. For example,
                // preco 30.0 and precoPromocional 25.0 put 25.0 formatted in green in text_preco,
                // and 30.0 formatted in text_preco_sem_promocao.
                if (item.itensItem.precoPromocional > 0) {
                    it.preco.visibility = View.VISIBLE
                    it.precoPromocional.text = item.itensItem.preco.formatCurrency()
                    it.preco.text = item.itensItem.precoPromocional.formatCurrency()
                    it.preco.setTextColor(ContextCompat.getColor(context, R.color.verde))
                    it.precoPromocional.visibility = View.VISIBLE
                } else {
                    // Without a promotion only the regular price shows, in dark gray. A price of
                    // zero or below hides the view entirely.
                    if (item.itensItem.preco > 0) {
                        it.preco.visibility = View.VISIBLE
                        it.precoPromocional.visibility = View.GONE
                        it.preco.setTextColor(ContextCompat.getColor(context, R.color.cinzaEscuro))
                        it.preco.text = item.itensItem.preco.formatCurrency()
                    } else {
                        // The text is cleared as well as hidden, so a recycled holder keeps
                        // nothing from an earlier bind.
                        it.preco.text = ""
                        it.preco.visibility = View.GONE
                    }
                }
                it.descricao.text = item.itensItem.descricao
            }
        } else if (type == ListItem.TYPE_HEADER) {
            val item = (itens[position] as HeaderItem)
            val viewHolder = (holder as HeaderViewHolder)

            viewHolder.apply {
                // Titles are uppercased with the default locale except in the INSALATA layout.
                // nome must be non-null, or the !! throws.
                textTitulo.text = if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) item.acompanhamentosItem.nome!!.uppercase(Locale.getDefault()) else item.acompanhamentosItem.nome

                // A minimo above zero marks the group as required and shows the label. Otherwise
                // the default layout keeps the label's space with INVISIBLE, and INSALATA
                // collapses it with GONE.
                if (item.acompanhamentosItem.minimo!! > 0){
                    textObrigatorio?.visibility =  View.VISIBLE
                }
                else {
                    textObrigatorio?.visibility =
                        if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) View.INVISIBLE
                        else View.GONE
                }

                // The highlighted header gets the error color on both the label and the title.
                if (indexOfDestaqueObrigatorio != null && position == indexOfDestaqueObrigatorio) {
                    textObrigatorio?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.erro
                        )
                    )
                    textTitulo.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.erro
                        )
                    )
                    // The shake is started only the first time this position is bound while
                    // highlighted; later rebinds through notifyDataSetChanged skip it.
                    if (showAnimObrigatorio != position){
                        YoYo.with(Techniques.Shake)
                            .duration(700)
                            .delay(200)
                            .playOn(textObrigatorio)
                        YoYo.with(Techniques.Shake)
                            .duration(700)
                            .delay(200)
                            .playOn(textTitulo)
                        showAnimObrigatorio = position
                    }
                } else {
                    // Every header that is not highlighted gets its colors set again, because a
                    // recycled holder may still carry the error color.
                    if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) {
                        textObrigatorio?.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.cinzaEscuro
                            )
                        )

                        textTitulo.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.cinzaEscuro
                            )
                        )
                    } else {
                        textObrigatorio?.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.primaryColor
                            )
                        )

                        textTitulo.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_title_list_insalata
                            )
                        )
                    }
                }
            }
        } else if (type == ListItem.TYPE_ADD_REMOVE) {
            // The holder class made in onCreateViewHolder follows the same INSALATA test, so each
            // binder casts to the class it expects.
            if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) applyViewHolderAddRemove(holder, position)
            else applyViewHolderAddRemoveFromInsalataMenu(holder, position)
        } else if (type == ListItem.TYPE_CHECK) {
            val item = (itens[position] as ItemCheck)
            val viewHolder = (holder as CheckBoxViewHolder)
            val categoriaAcompanhamento = itens.firstOrNull {
                (it.getType() == ListItem.TYPE_HEADER) && (it as HeaderItem).acompanhamentosItem.nome == (itens[position] as ItemCheck).itensItem.nomeAcompanhamento
            } as HeaderItem

            categoriaAcompanhamento.let {
                // The group counts as full when maximo is set, positive and no greater than
                // itensAdicionados.size. With maximo 2 and two items added, rows already picked
                // stay enabled so they can be unchecked, and the rest are dimmed. A maximo of null
                // or 0 means no limit.
                if (it.acompanhamentosItem.maximo != null && it.acompanhamentosItem.maximo!! > 0 && it.acompanhamentosItem.maximo!! <= it.acompanhamentosItem.itensAdicionados.size) {
                    val itemEncontrado = it.acompanhamentosItem.itensAdicionados
                        .find { addedItem ->
                            addedItem.codigo == item.itensItem.codigo
                        }
                    if (itemEncontrado == null) desabilitarCheck(viewHolder)
                    else habilitarCheck(viewHolder)
                } else {
                    habilitarCheck(viewHolder)
                }
            }

            viewHolder.checkBox?.let {
                // The checked state comes from the item's quantidade, not from membership in
                // itensAdicionados.
                it.isChecked = item.itensItem.quantidade > 0
            }

            // The default layout fills separate name, description and price views. INSALATA writes
            // everything into the checkbox's own label instead.
            if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA){
                viewHolder.textNome?.text = item.itensItem.nome
                viewHolder.textDescricao?.visibility = View.GONE
                if (item.itensItem.descricao?.isNotEmpty() == true) {
                    viewHolder.textDescricao?.visibility = View.VISIBLE
                    viewHolder.textDescricao?.text = item.itensItem.descricao
                }
                if (item.itensItem.preco != 0.0) viewHolder.textPreco?.text = "+ ${item.itensItem.preco.formatCurrency()}"
                else viewHolder.textPreco?.text = ""

            } else{
                // Builds the label in steps, for example nome "Arroz", descricao "integral" and
                // preco 2.0 give "Arroz", a newline, "+integral", a newline, then "+" and the
                // formatted price.
                viewHolder.checkBox?.text = item.itensItem.nome + "\n"
                if (item.itensItem.descricao?.isNotEmpty() == true) viewHolder.checkBox?.text = viewHolder.checkBox?.text.toString() + "+" + item.itensItem.descricao + "\n"
                if (item.itensItem.preco != 0.0) {
                    val span = "${viewHolder.checkBox?.text}"  + "+" + item.itensItem.preco.formatCurrency()
                    val resSpanable = SpannableString(span)
                    // The span covers just the formatted price at the end: its start is
                    // span.length minus the length of that formatted string. The price is drawn at
                    // 85% of the label's size.
                    resSpanable.setSpan(
                        RelativeSizeSpan(0.85f), span.length - item.itensItem.preco.formatCurrency().length,
                        span.length,
                        0
                    )
                    viewHolder.checkBox?.text = resSpanable
                }
            }

            // A tap on the name is forwarded to the checkbox so the whole row toggles.
            // desabilitarCheck turns this off through isClickable.
            viewHolder.textNome?.setOnClickListener {
                viewHolder.checkBox?.performClick()
            }

            // The checkbox has already flipped when this click listener runs, so isChecked false
            // means the user just unchecked it.
            viewHolder.checkBox?.setOnClickListener {
                if (!viewHolder.checkBox!!.isChecked) {
                    (itens[position] as ItemCheck).itensItem.let {
                        it.quantidade -= 1
                    }
                    // The header captured at bind time is found again by indexOf, and its list is
                    // edited at that index.
                    val index = itens.indexOf(categoriaAcompanhamento)
                    val itemEncontrado = (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados
                        .find { addedItem ->
                            addedItem.codigo == (itens[position] as ItemCheck).itensItem.codigo
                        }
                    // Only the first entry with the same codigo is removed; if none matches, only
                    // the quantity changes.
                    itemEncontrado?.let {
                        (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.remove(it)
                    }
                    updateAdapter()
                } else {
                    (itens[position] as ItemCheck).itensItem.let {
                        it.quantidade += 1
                    }
                    val index = itens.indexOf(categoriaAcompanhamento)

                    // Picking in the highlighted group clears the highlight, and the rebind in
                    // updateAdapter then paints its normal colors.
                    if (indexOfDestaqueObrigatorio != null && indexOfDestaqueObrigatorio == index) {
                        indexOfDestaqueObrigatorio = null
                    }
                    (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.add((itens[position] as ItemCheck).itensItem)
                    updateAdapter()
                }
            }

        } else if (type == ListItem.TYPE_OBS) {
            val item = (itens[position] as ItemObs)
            val viewHolder = (holder as ObsViewHolder)

            // A saved obs is put back; when obs is null, setText is not called.
            item.itensItem.obs?.let {
                viewHolder.editObs.setText(it)
            }

            // Focus changes reach onEditTextObsListner only in the INSALATA layout.
            if (tipoLayoutCardapio == TipoLayoutCardapio.INSALATA){
                viewHolder.editObs.setOnFocusChangeListener { _, hasFocus ->
                    onEditTextObsListner?.invoke(hasFocus)
                }
            }

            // Each keystroke writes the text into the ItemObs at the bound position. It does not
            // call updateAdapter, so the listener is not told about observation changes.
            viewHolder.editObs.addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Sem implementação
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    (itens[position] as ItemObs).itensItem.obs = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                    // Sem implementação
                }
            })
        }
    }

    /**
     * Binds a default-layout quantity row: it fills the texts, dims or enables the row from the
     * group's fullness, and wires plus and minus to the shared selection state.
     */
    private fun applyViewHolderAddRemove(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Captured at bind time and read later by the plus click. Every change goes through
        // updateAdapter, which rebinds all rows, so the value is refreshed after each tap.
        var maximo = false
        val item = (itens[position] as ItemAddRemove)
        val viewHolder = (holder as ViewHolderAddRemove)
        val categoriaAcompanhamento = itens.firstOrNull {
            (it.getType() == ListItem.TYPE_HEADER) && (it as HeaderItem).acompanhamentosItem.nome == item.itensItem.nomeAcompanhamento
        }

        viewHolder.let {
            it.textQuantidade.text = item.itensItem.quantidade.toString()
            it.descricao.text = item.itensItem.descricao
            it.nome.text = item.itensItem.nome

            // A zero price shows nothing; any other price is prefixed with "+ ".
            if (item.itensItem.preco != 0.0) it.preco.text = "+ ${(item.itensItem.preco.formatCurrency())}"
            else it.preco.text = ""

            (categoriaAcompanhamento as HeaderItem).let { acompanh ->
                if (acompanh.acompanhamentosItem.maximo != null && acompanh.acompanhamentosItem.maximo!! > 0 && acompanh.acompanhamentosItem.maximo!! <= acompanh.acompanhamentosItem.itensAdicionados.size) {
                    // Set even when this row is one of the picked items, so plus stays blocked for
                    // it while minus still works.
                    maximo = true
                    val itemEncontrado = acompanh.acompanhamentosItem.itensAdicionados
                        .find { addedItem ->
                            addedItem.codigo == item.itensItem.codigo
                        }
                    if (itemEncontrado == null){
                        desabilitarAddRemove(viewHolder)
                    }
                    else{
                        habilitarAddRemove(viewHolder)
                    }
                } else {
                    habilitarAddRemove(viewHolder)
                }
            }

            // Each plus appends another reference to the same itensItem. An item picked twice
            // therefore appears twice in itensAdicionados and counts twice against maximo. With
            // maximo 3, picking A twice and B once fills the group.
            it.buttonMais.setOnClickListener {
                if (!maximo) {
                    (itens[position] as ItemAddRemove).itensItem.let {
                        it.quantidade += 1
                    }
                    val index = itens.indexOf(categoriaAcompanhamento)

                    if (indexOfDestaqueObrigatorio != null && indexOfDestaqueObrigatorio == index) {
                        indexOfDestaqueObrigatorio = null
                    }
                    (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.add((itens[position] as ItemAddRemove).itensItem)
                    updateAdapter()
                }
            }

            it.buttonMenos.setOnClickListener {
                // Minus does nothing at zero. Otherwise it removes one entry matched by codigo,
                // then lowers the quantity by one.
                if ((itens[position] as ItemAddRemove).itensItem.quantidade > 0) {
                    val index = itens.indexOf(categoriaAcompanhamento)
                    val itemEncontrado =
                        (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.find { addItem ->
                            addItem.codigo == (itens[position] as ItemAddRemove).itensItem.codigo
                        }
                    itemEncontrado?.let {
                        (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.remove(
                            it
                        )
                    }
                    (itens[position] as ItemAddRemove).itensItem.let {
                        it.quantidade -= 1
                    }
                    updateAdapter()
                }
            }
        }
    }

    /**
     * The INSALATA version of the quantity row follows the same rules. It shows a single add
     * button while the quantity is zero and the plus/minus component once it is positive, and both
     * add buttons go through addMoreAccompaniment.
     */
    private fun applyViewHolderAddRemoveFromInsalataMenu(holder: RecyclerView.ViewHolder, position: Int) {
        val item = (itens[position] as ItemAddRemove)
        val viewHolder = (holder as ViewHolderAddRemoveInsalata)
        val categoriaAcompanhamento = itens.firstOrNull {
            (it.getType() == ListItem.TYPE_HEADER) && (it as HeaderItem).acompanhamentosItem.nome == item.itensItem.nomeAcompanhamento
        }
        var maximo = false

        viewHolder.textQuantidade?.text = item.itensItem.quantidade.toString()

        // With quantidade 0 only btn_add_item shows. After the first tap the rebind sees 1, hides
        // that button and shows cl_add_remove_more_item.
        if (item.itensItem.quantidade > 0) viewHolder.buttonMaisInicial?.visibility = View.GONE
        else viewHolder.buttonMaisInicial?.visibility = View.VISIBLE

        if (item.itensItem.quantidade > 0) viewHolder.componenteMaisEMenos?.visibility = View.VISIBLE
        else viewHolder.componenteMaisEMenos?.visibility = View.GONE

        viewHolder.nome.text = item.itensItem.nome

        // Only a null descricao hides the view; an empty string still leaves it visible.
        item.itensItem.descricao?.let{
            viewHolder.descricao.visibility = View.VISIBLE
            viewHolder.descricao.text = it
        }?:run {
            viewHolder.descricao.visibility = View.GONE
        }

        if (item.itensItem.preco != 0.0) viewHolder.preco.text = "+ ${item.itensItem.preco.formatCurrency()}"
        else viewHolder.preco.text = ""

        (categoriaAcompanhamento as HeaderItem).let { acompanh ->
            if (acompanh.acompanhamentosItem.maximo != null && acompanh.acompanhamentosItem.maximo!! > 0 && acompanh.acompanhamentosItem.maximo!! <= acompanh.acompanhamentosItem.itensAdicionados.size) {
                maximo = true
                val itemEncontrado = acompanh.acompanhamentosItem.itensAdicionados
                    .find { addedItem ->
                        addedItem.codigo == item.itensItem.codigo
                    }
                if (itemEncontrado == null){
                    desabilitarAddRemoveInsalata(viewHolder)
                }
                else{
                    habilitarAddRemoveInsalata(viewHolder)
                }
            } else {
                habilitarAddRemoveInsalata(viewHolder)
            }
        }

        viewHolder.buttonMais?.setOnClickListener {
            // Both add buttons share the same check and helper. The !! matches the earlier cast,
            // which already needed a header.
            if (!maximo) addMoreAccompaniment(position, categoriaAcompanhamento!!)
        }

        viewHolder.buttonMaisInicial?.setOnClickListener {
            if (!maximo) addMoreAccompaniment(position, categoriaAcompanhamento!!)
        }

        // Same removal as the default layout: one entry matched by codigo, then the quantity goes
        // down, never below zero.
        viewHolder.buttonMenos?.setOnClickListener {
            if ((itens[position] as ItemAddRemove).itensItem.quantidade > 0) {
                val index = itens.indexOf(categoriaAcompanhamento)
                val itemEncontrado =
                    (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.find { addItem ->
                        addItem.codigo == (itens[position] as ItemAddRemove).itensItem.codigo
                    }
                itemEncontrado?.let {
                    (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.remove(
                        it
                    )
                }
                (itens[position] as ItemAddRemove).itensItem.let {
                    it.quantidade -= 1
                }
                updateAdapter()
            }
        }
    }

    /**
     * Shared add step for the INSALATA buttons: raise the quantity, clear a matching highlight,
     * append the item to its header's list, then refresh.
     */
    private fun addMoreAccompaniment(position: Int, categoriaAcompanhamento: ListItem) {
        (itens[position] as ItemAddRemove).itensItem.let {
            it.quantidade += 1
        }
        val index = itens.indexOf(categoriaAcompanhamento)

        if (indexOfDestaqueObrigatorio != null && indexOfDestaqueObrigatorio == index) {
            indexOfDestaqueObrigatorio = null
        }
        (itens[index] as HeaderItem).acompanhamentosItem.itensAdicionados.add((itens[position] as ItemAddRemove).itensItem)
        updateAdapter()
    }

    /**
     * Redraws every row first, then collects each header's acompanhamentosItem in list order and
     * passes them to the listener. All add, remove and check taps end here.
     */
    fun updateAdapter() {
        notifyDataSetChanged()
        val acompanhamentos = ArrayList<AcompanhamentoViewModel>()
        itens.filter { it.getType() == ListItem.TYPE_HEADER }
            .forEach { acompanhamentos.add((it as HeaderItem).acompanhamentosItem) }
        listern?.updateAcompanhamento(acompanhamentos)
    }

    /**
     * Enable and disable are both applied on every bind because holders are reused. Alpha 1
     * against 0.5 is the visible difference between an available row and one blocked by the group
     * limit.
     */
    private fun habilitarCheck(holder: CheckBoxViewHolder) {
        holder.itemView?.alpha = 1f
        holder.checkBox?.isEnabled = true
        holder.textNome?.isEnabled = true
        holder.textNome?.isClickable = true
    }

    /**
     * Besides dimming, the name view stops being clickable, so tapping the text cannot toggle a
     * blocked checkbox.
     */
    private fun desabilitarCheck(holder: CheckBoxViewHolder) {
        holder.itemView?.alpha = 0.5f
        holder.checkBox?.isEnabled = false
        holder.textNome?.isEnabled = false
        holder.textNome?.isClickable = false
    }

    /**
     * Enabling turns both buttons back on; disabling turns both off, so a blocked row cannot be
     * changed in either direction.
     */
    private fun habilitarAddRemove(holder: ViewHolderAddRemove) {
        holder.itemView?.alpha = 1f
        holder.buttonMais?.isEnabled = true
        holder.buttonMenos?.isEnabled = true
    }

    /**
     * Same enable step for the INSALATA holder's nullable buttons. buttonMaisInicial is left as it
     * is, so only the maximo flag in its click listener blocks it.
     */
    private fun habilitarAddRemoveInsalata(holder: ViewHolderAddRemoveInsalata) {
        holder.itemView?.alpha = 1f
        holder.buttonMais?.isEnabled = true
        holder.buttonMenos?.isEnabled = true
    }

    private fun desabilitarAddRemove(holder: ViewHolderAddRemove) {
        holder.itemView?.alpha = 0.5f
        holder.buttonMais?.isEnabled = false
        holder.buttonMenos?.isEnabled = false
    }

    private fun desabilitarAddRemoveInsalata(holder: ViewHolderAddRemoveInsalata) {
        holder.itemView?.alpha = 0.5f
        holder.buttonMais?.isEnabled = false
        holder.buttonMenos?.isEnabled = false
    }

    /**
     * Any view type not matched below falls through to the header layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == ListItem.TYPE_DESC) {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_descricao,
                parent,
                false
            )
            ViewHolderDescricao(v)
        } else if (viewType == ListItem.TYPE_ADD_REMOVE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) R.layout.item_view_add_remove
                    else R.layout.item_view_add_remove_insalata,
                    parent,
                    false
                )

            // The holder class is chosen with the same test as the layout, because the bind code
            // casts to one holder class or the other.
            return if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) ViewHolderAddRemove(view)
            else ViewHolderAddRemoveInsalata(view)
        } else if (viewType == ListItem.TYPE_CHECK) {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) R.layout.item_view_check_box
                    else R.layout.item_view_check_box_insalata,
                    parent,
                    false
                )
            CheckBoxViewHolder(view)
        } else if (viewType == ListItem.TYPE_OBS){
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) R.layout.item_view_obs
                    else R.layout.item_view_obs_insalata,
                    parent,
                    false
                )
            ObsViewHolder(view)
        }else {
            val v = LayoutInflater.from(parent.context).inflate(
                if (tipoLayoutCardapio != TipoLayoutCardapio.INSALATA) R.layout.item_view_header_acompanhamentos
                else R.layout.item_view_header_acompanhamentos_insalata,
                parent,
                false
            )
            HeaderViewHolder(v)
        }

    }

    override fun getItemCount(): Int = itens.size

    /**
     * Builds the same header-group list as updateAdapter, without a redraw or a listener call, so
     * the current picks can be read at any time.
     */
    fun getAcompanhamentos(): ArrayList<AcompanhamentoViewModel> {
        val acompanhamentos = ArrayList<AcompanhamentoViewModel>()
        itens.filter { it.getType() == ListItem.TYPE_HEADER }.forEach {
            acompanhamentos.add((it as HeaderItem).acompanhamentosItem)
        }
        return acompanhamentos
    }

    /**
     * Each holder looks up its views once, when it is created, and binding reuses them.
     */
    class ViewHolderDescricao(val view: View) : RecyclerView.ViewHolder(view) {
        val preco = view.findViewById<TextView>(R.id.text_preco)
        var precoPromocional = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_preco_sem_promocao)
        val nome = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_titulo)
        val descricao = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_descricao)
    }

    class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textTitulo = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_titulo)
        /**
         * Declared nullable, so binding reaches this label only through safe calls.
         */
        val textObrigatorio: TextView? = view.findViewById(R.id.text_obrigatorio)
    }

    class ViewHolderAddRemove(val view: View) : RecyclerView.ViewHolder(view) {
        val buttonMenos = view.findViewById<ImageButton>(R.id.ib_menos)
        val buttonMais = view.findViewById<ImageButton>(R.id.ib_mais)
        val textQuantidade = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_quantidade)
        val preco = view.findViewById<TextView>(R.id.text_preco)
        val nome = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_nome)
        val descricao = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_descricao)
    }

    /**
     * Holder for the INSALATA quantity row. Its buttons and quantity view are nullable, so binding
     * uses safe calls on them.
     */
    class ViewHolderAddRemoveInsalata(val view: View) : RecyclerView.ViewHolder(view) {
        val buttonMenos: Button? = view.findViewById(R.id.btn_menos)
        val buttonMais: Button? = view.findViewById(R.id.btn_mais)
        val textQuantidade: TextView? = view.findViewById(br.com.voceqpad.pokeyou.R.id.text_quantidade)
        val buttonMaisInicial: Button? = view.findViewById(R.id.btn_add_item)
        val preco = view.findViewById<TextView>(R.id.text_preco)
        val nome = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_nome)
        val descricao = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_descricao)
        val componenteMaisEMenos: ConstraintLayout? = view.findViewById(R.id.cl_add_remove_more_item)
    }

    /**
     * Every view here is nullable, and the check-row binding reaches all of them through safe
     * calls.
     */
    class CheckBoxViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox? = view.findViewById(R.id.cbx_selecionado)
        val textPreco: TextView? = view.findViewById(R.id.text_preco)
        val textNome: TextView? = view.findViewById(br.com.voceqpad.pokeyou.R.id.text_nome)
        val textDescricao: TextView? = view.findViewById(R.id.text_descricao_check)
    }

    class ObsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val editObs = view.findViewById<EditText>(br.com.voceqpad.pokeyou.R.id.edit_obs)
    }

    /**
     * Receives every header group, with its current itensAdicionados, after each change made
     * through this adapter's buttons.
     */
    interface AcompanhamentoListern {
        fun updateAcompanhamento(acompanhamentos: ArrayList<AcompanhamentoViewModel>)
    }
}
