/*
 * Shows a list of saved addresses as RecyclerView rows, each a swipe-reveal layout with edit and
 * delete actions behind the row. The secondary constructor supplies the list, context, listener
 * and trigger flag. onBindViewHolder picks icon and label from tipoEndereco, wires click handlers
 * that call back through OnEnderecoItemSwipe, and styles a row as selected only when its
 * isSelected flag and trigger are both true. Selection lives in the Endereco objects plus
 * oldSelected, and replacedata, removeItem and the updateItemSelect overloads change the list and
 * then notify the RecyclerView.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoEnderecoEnum
import ralvirix.voceqpad.com.br.ralvirix.util.SwipeRevealLayout
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

/**
 * The no-argument constructor leaves the list null, so getItemCount reports 0 and no row is bound;
 * only the secondary constructor sets the lateinit context.
 */
class EnderecoCadastradoAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds the caller's ArrayList by reference, so replacedata, removeItem and
     * updateItemSelect(index, item) change the caller's list too, until updateItemSelect(index)
     * swaps in a new list.
     */
    private var enderecosList: ArrayList<Endereco>? = null

    /**
     * With trigger left at its default of false, no row ever gets the selected styling.
     */
    constructor(enderecosList: ArrayList<Endereco>, context: Context, listener: OnEnderecoItemSwipe?, trigger: Boolean = false) : this() {
        this.context = context
        this.enderecosList = enderecosList
        uiUtil = UIUtil(context)
        this.listener = listener
        this.trigger = trigger
    }

    private var uiUtil: UIUtil? = null
    private var listener : OnEnderecoItemSwipe? = null
    private var indexSelect = 0
    /**
     * Position of the last row tapped, starting at 0; it is read with getOrNull, so a stale index
     * past the end clears nothing.
     */
    private var oldSelected = 0
    private var trigger = false
    lateinit var context : Context
    /**
     * One flag for the whole adapter, not one per row; every bind sets it back to true.
     */
    private var swipe_close = true



    /**
     * Views are looked up once per inflated row, so binding only sets their contents.
     */
    private class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imgTipo = view.findViewById<ImageView>(R.id.image_tipo)
        val txtTipo = view.findViewById<TextView>(R.id.text_tipo)
        val txtEndereco = view.findViewById<TextView>(br.com.voceqpad.pokeyou.R.id.text_endereco)
        val imgClock = view.findViewById<ImageView>(R.id.imgClockPointer)
        var imgEdit = view.findViewById<LinearLayout>(R.id.image_edit)
        var imgCheck = view.findViewById<ImageView>(R.id.image_check)
        var ib_edit = view.findViewById<ImageView>(R.id.ib_edit)
        var ib_delete = view.findViewById<ImageView>(R.id.ib_delete)
        var swipe_layout = view.findViewById<SwipeRevealLayout>(br.com.voceqpad.pokeyou.R.id.swipe_layout)
        var frame_swipe = view.findViewById<FrameLayout>(R.id.frame_swipe)
        var progress = view.findViewById<ProgressBar>(R.id.progressbar)

    }


    /**
     * The index passed to each callback is the adapter position captured when the row was bound.
     */
    interface OnEnderecoItemSwipe {

        fun onEditClick(item : Endereco, index : Int)
        fun onDeleteClick(item : Endereco, index : Int)
        fun onSelectItem(item : Endereco, index : Int)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,position: Int) {
        // get throws if position is out of range; endereco is null only when the list itself is
        // null.
        val endereco = enderecosList?.get(position)

        (holder as EnderecoCadastradoAdapter.ViewHolder).apply {


                // Holders are reused, so every bind resets drag, the swipe flag and the delete
                // spinner left over from another position.
                swipe_layout.setLockDrag()
                swipe_close = true
                progress.visibility = View.GONE

            // Row 0 tints the type icon grey for every type, while later rows tint it only for
            // CASA and TRABALHO; the selection block below then sets the icon filter again for all
            // rows.
            if (position == 0){
                    when(endereco?.tipoEndereco) {
                        TipoEnderecoEnum.CASA.value -> {
                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.path2164))
                            txtTipo.text = "Casa"
                        }

                        TipoEnderecoEnum.TRABALHO.value -> {

                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.group89))
                            txtTipo.text = "Trabalho"
                        }

                        TipoEnderecoEnum.FAVORITO.value -> {

                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.path2092))
                            txtTipo.text = "Favoritado"
                        }
                        else -> {
                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.path2096))
                            imgClock.visibility = View.VISIBLE
                            txtTipo.text = "Recente"
                        }
                    }
                    imgTipo.setColorFilter(Color.parseColor("#949494"), PorterDuff.Mode.SRC_IN)
                    // Null fields print as "null"; rua "Rua A", numero 10, bairro "Centro" give
                    // "Rua A, 10 - Centro".
                    txtEndereco.text = String.format("%s, %s - %s",endereco?.rua,endereco?.numero,endereco?.bairro)


                }else {

                    when(endereco?.tipoEndereco) {
                        TipoEnderecoEnum.CASA.value -> {
                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.path2164))
                            imgTipo.setColorFilter(Color.parseColor("#949494"),PorterDuff.Mode.SRC_IN)
                            txtTipo.text = "Casa"
                        }

                        TipoEnderecoEnum.TRABALHO.value -> {
                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.group89))
                            imgTipo.setColorFilter(Color.parseColor("#949494"), PorterDuff.Mode.SRC_IN)
                            txtTipo.text = "Trabalho"
                        }

                        TipoEnderecoEnum.FAVORITO.value -> {
                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.path2092))
                            txtTipo.text = "Favoritado"

                        }
                        else -> {
                            imgTipo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.path2096))
                            imgClock.visibility = View.VISIBLE
                            txtTipo.text = "Recente"
                        }
                    }

                    txtTipo.setTextColor(ContextCompat.getColor(context,R.color.cinzaEscuro))
                    txtEndereco.setTextColor(ContextCompat.getColor(context,R.color.cinzaEscuro))
                    txtEndereco.text = String.format("%s, %s - %s",endereco?.rua,endereco?.numero,endereco?.bairro)
                }


                ib_delete.setOnClickListener {
                    progress.visibility = View.VISIBLE
                    swipe_layout.close(true)
                    // The spinner shows and the row closes first; the delete callback fires 800 ms
                    // later on the thread that set up the listener.
                    Handler().postDelayed({
                        listener?.onDeleteClick(endereco!!,position)
                    }, 800)

                }

                ib_edit.setOnClickListener {
                    listener?.onEditClick(endereco!!,position)
                    swipe_layout.close(true)
                }

                // Toggles the swipe menu open or closed, tracking the state in the shared
                // swipe_close flag.
                imgEdit.setOnClickListener {

                    if (swipe_close) {
                        swipe_layout.open(true)
                        swipe_close = false
                    } else {
                        swipe_layout.close(true)
                        swipe_close = true
                    }

                }

                // A tap while the menu is open only closes it and does not call onSelectItem, yet
                // the selection flags still move. Example: oldSelected 0, tap row 3 → item 0
                // unselected, item 3 selected, oldSelected 3, and every row rebinds.
                frame_swipe.setOnClickListener {
                    if (!swipe_close) {
                        swipe_layout.close(true)
                        swipe_close = true
                    }else {
                        listener?.onSelectItem(endereco!!,position)
                    }

                    enderecosList?.getOrNull(oldSelected)?.isSelected = false
                    enderecosList?.get(position)?.isSelected = true

                    oldSelected = position

                    notifyDataSetChanged()
                }

                // Throws if endereco is null; both the item's flag and trigger must be true for
                // the orange styling.
                if (endereco?.isSelected!! && trigger) {
                    imgClock.setColorFilter(Color.parseColor("#f7941c"), PorterDuff.Mode.SRC_IN)
                    txtTipo.setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
                    imgCheck.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.confirmacao))
                    imgTipo.setColorFilter(Color.parseColor("#f7941c"), PorterDuff.Mode.SRC_IN)
                    txtEndereco.setTextColor(Color.parseColor("#545454"))
                }else{
                    // The unselected branch undoes the selected styling, so a recycled view
                    // does not keep the orange filter and the check drawable.
                    imgClock.clearColorFilter()
                    txtTipo.setTextColor(ContextCompat.getColor(context, R.color.cinzaEscuro))
                    imgCheck.setImageDrawable(null)
                    imgTipo.setColorFilter(Color.parseColor("#949494"), PorterDuff.Mode.SRC_IN)
                    txtEndereco.setTextColor(ContextCompat.getColor(context, R.color.cinzaEscuro))
                    imgCheck.setBackgroundColor(Color.WHITE)
                }

        }

    }

    /**
     * Keeps the same list instance, clearing it and copying the new items in; if the list is null
     * nothing is stored but the view still refreshes.
     */
    fun replacedata(enderecosList: ArrayList<Endereco>){

        this.enderecosList?.clear()
        this.enderecosList?.addAll(enderecosList)
        notifyDataSetChanged()
    }

    /**
     * removeAt throws on an index out of range; the range change rebinds the rows from index on,
     * so their click handlers capture their new positions.
     */
    fun removeItem(index : Int){
        enderecosList?.removeAt(index)
        notifyItemRemoved(index);//item discarded
        notifyItemRangeChanged(index, enderecosList?.size ?: 0);//shows all the items again without the discarded one
    }

    /**
     * Marks only the element at index as selected, e.g. index 2 of four items gives false, false,
     * true, false. indexOf returns the first equal element, so equal duplicates share its index.
     * The adapter then holds the new list, not the caller's, and oldSelected is left unchanged.
     */
    fun updateItemSelect(index : Int){

        val oldendereco = ArrayList<Endereco>()
        enderecosList?.forEach {
            it.isSelected = enderecosList!!.indexOf(it) == index
            oldendereco.add(it)
        }

        enderecosList = oldendereco
        notifyDataSetChanged()
    }

    /**
     * Replaces the item at index and rebinds it and the rows after it.
     */
    fun updateItemSelect(index : Int, item: Endereco){
        enderecosList?.set(index, item)
        notifyItemChanged(index);
        notifyItemRangeChanged(index, enderecosList?.size ?: 0);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_endereco_cadastrado, parent, false).also {

        // Overrides the inflated layout's own params so each row matches the parent in width and
        // height.
        it.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
    })


    /**
     * Reports 0 while the list is null.
     */
    override fun getItemCount(): Int = enderecosList?.size ?: 0
}
