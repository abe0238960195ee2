/*
 * Draws a vertical delivery timeline, one row per status entry with a dot icon, status text and
 * time. Each row's look comes from comparing its position with statusAtual: completed rows show a
 * check, the current row plays a Lottie loading animation, and pending rows show a plain dot.
 * Connector strips above and below each dot are hidden on the first and last rows so the line
 * starts and ends at a dot. A cancelled flag passed through replaceData is applied after these
 * choices and overrides the text color and icon on every row. The lateinit fields must be set by
 * the secondary constructor before the list binds.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ipiranga.abasteceai.Support.Util.MyViewHolder
import com.airbnb.lottie.LottieAnimationView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.ListaStatusDelivery
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ItemStatusAdapter() : RecyclerView.Adapter<MyViewHolder>() {
    private var uiUtil: UIUtil? = null
    private var statusAtual: Int = 0
    private var statusAnterior: Int = 0
    private var cancelado = false
    lateinit var itens: List<ListaStatusDelivery>
    lateinit var context: Context
    lateinit var reciclerView: RecyclerView
    private var time = 0

    constructor(itens: List<ListaStatusDelivery>, statusAtual: Int, context: Context, reciclerView: RecyclerView) : this() {
        this.context = context
        this.statusAtual = statusAtual
        this.itens = itens
        this.reciclerView = reciclerView
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val delivery = itens[position]

        // Completed steps show the check icon
        if(statusAtual == 5 || position == statusAtual - 2 || position < statusAtual -2){
            // Holders are recycled, so a view that was the current row may still carry an
            // animation and its listeners; these are cleared and the animation view hidden.
            holder.itemView.findViewById<LottieAnimationView>(R.id.animation_view_status).removeAllAnimatorListeners()
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).background = null
            holder.itemView.findViewById<LottieAnimationView>(R.id.animation_view_status).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).background = ContextCompat.getDrawable(context, R.drawable.ic_check_entrega)
            holder.itemView.findViewById<TextView>(R.id.text_status).setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
        }else
        // Current step shows the loading animation
        if(position == statusAtual -1){
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).visibility = View.VISIBLE
            holder.itemView.findViewById<LottieAnimationView>(R.id.animation_view_status).visibility = View.VISIBLE

            // The animation is reloaded and restarted on each bind of the current row, including
            // every notifyDataSetChanged.
            initStatusLottie(holder.itemView.findViewById<LottieAnimationView>(R.id.animation_view_status))
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).background = ContextCompat.getDrawable(context, R.drawable.ic_bolinha_entrega)
            holder.itemView.findViewById<TextView>(R.id.text_status).setTextColor(Color.parseColor("#949494"))
        }else{
            // Pending rows reset each property the other branches change, because a recycled
            // holder may arrive showing a check or a running animation.
            holder.itemView.findViewById<LottieAnimationView>(R.id.animation_view_status).removeAllAnimatorListeners()
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).visibility = View.VISIBLE
            holder.itemView.findViewById<LottieAnimationView>(R.id.animation_view_status).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).background = ContextCompat.getDrawable(context, R.drawable.ic_bolinha_entrega)
            holder.itemView.findViewById<TextView>(R.id.text_status).setTextColor(Color.parseColor("#949494"))
        }

        // The first row gets no gray strip above its dot, so the timeline does not extend past the
        // first status.
        if(position == 0){
            holder.itemView.findViewById<RelativeLayout>(R.id.relative_top).setBackgroundColor(Color.TRANSPARENT)
        }else{
            holder.itemView.findViewById<RelativeLayout>(R.id.relative_top).setBackgroundColor(Color.parseColor("#E2E2E2"))

        }

        // It uses itemCount, so the final row drops the strip below its dot.
        if(position == itemCount - 1){
            holder.itemView.findViewById<RelativeLayout>(R.id.relative_bottom).setBackgroundColor(Color.TRANSPARENT)
        }else{
            holder.itemView.findViewById<RelativeLayout>(R.id.relative_bottom).setBackgroundColor(Color.parseColor("#E2E2E2"))

        }

        holder.itemView.findViewById<TextView>(R.id.text_status).setText(delivery.status)
        holder.itemView.findViewById<TextView>(R.id.txt_horario).setText(delivery.horario)

        // It runs after the state branches so cancellation overrides their colors and icons on
        // every row, not just the current one.
        if(cancelado){
            holder.itemView.findViewById<TextView>(R.id.text_status).setTextColor(Color.RED)
            holder.itemView.findViewById<ImageView>(R.id.imagem_bolinha).background = ContextCompat.getDrawable(context, R.drawable.ic_check_entrega_cancelado)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_status_entrega, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int{
        return itens.size
    }

    /**
     * Replaces the list, the cancellation flag and the current status together, then rebinds all
     * rows so each row's state is recomputed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceData(list: List<ListaStatusDelivery>, status: Int, cancelado: Boolean){
        itens = list
        this.cancelado = cancelado
        statusAtual = status
        statusAnterior = statusAnterior
        notifyDataSetChanged()
    }

    /**
     * Makes the view fully opaque and visible, drops listeners left from earlier binds, loads the
     * raw loading animation and starts it.
     */
    private fun initStatusLottie(lottienView:LottieAnimationView){
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE
        lottienView.removeAllAnimatorListeners()
        lottienView.setAnimation(R.raw.status_delivery_loading)
        lottienView.playAnimation()
    }
}
