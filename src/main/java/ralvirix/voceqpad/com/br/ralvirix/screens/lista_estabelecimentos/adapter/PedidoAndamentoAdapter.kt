/*
 * Builds the pager pages for orders in progress, one page per PedidoAndamento in list.
 * instantiateItem picks a layout for each item: a PIX order without a receipt gets a
 * waiting-payment page with the logo, a pay-until time and a progress bar filled by a background
 * thread. Every other order gets a status card with its call number. Each page's key is the view
 * itself, which is added to the container on creation and removed in destroyItem. Tapping a page
 * opens either the PIX payment screen or the receipt screen for that comanda.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.PedidoAndamento
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoCardapio
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoPagamentoEnum
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.ComprovanteActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.PaymentPixActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.enum_.ScreenType
import ralvirix.voceqpad.com.br.ralvirix.util.toDate
import ralvirix.voceqpad.com.br.ralvirix.util.DateFormat
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class PedidoAndamentoAdapter(
    var context: Context,
    var list: List<PedidoAndamento>): PagerAdapter() {

    /**
     * Obtained once in init from the context's system service and reused for every page.
     */
    private val inflater: LayoutInflater

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    companion object {
        /**
         * Fallback payment limit used when the item has no paymentLimitTime; it is divided by 60
         * before being added as minutes, so 300 gives 5 minutes.
         */
        const val LIMIT_TIME_DEFAULT = 300
    }

    /**
     * The key returned by instantiateItem is the inflated view, so a view matches only itself.
     */
    override fun isViewFromObject(view: View, mObject: Any): Boolean {
        return view == mObject
    }

    override fun destroyItem(container: ViewGroup, position: Int, mObject: Any) {
        container.removeView(mObject as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * A PIX page is chosen only when tipoPagamento equals the PIX value and receipt is false; a
     * null tipoPagamento or an existing receipt falls through to the general card.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val item = list[position]

        return if(item.tipoPagamento != null && item.tipoPagamento == TipoPagamentoEnum.PIX.value &&!item.receipt) {
            instantiateItemFromPaymentPix(container, item)
        }else {
            instantiateItemFromPaymentGeneral(container, item)
        }
    }

    private fun instantiateItemFromPaymentPix(container: ViewGroup, item: PedidoAndamento): View {
        val view = inflater.inflate(R.layout.layout_waiting_payment_pix,
            null)

        val logoView = view.findViewById(R.id.iv_item) as ImageView
        // Glide is started only when UIUtil reports the context as available; otherwise the logo
        // stays as the layout defines it.
        if (UIUtil(this.context).contextIsAvailable(this.context)) {
            Glide.with(this.context)
                .load(item.logo)
                .apply(RequestOptions().fitCenter())
                .into(logoView)
        }

        val hourToPayment = view.findViewById(R.id.tv_time) as TextView
        val pb = view.findViewById(R.id.pb_animation) as ProgressBar
        pb.visibility = View.VISIBLE
        // Starts the fill from 0; see updateProgressBar for the timing.
        updateProgressBar(container, pb, 0)
        // paymentLimitTime is integer-divided by 60, so 90 becomes 1 minute, and a null limit uses
        // the 300 default, which is 5 minutes.
        hourToPayment.text = context.getString(
            R.string.label_pay_pix_until,
            getHourToPayment(item.commandCreateDate, (item.paymentLimitTime ?: LIMIT_TIME_DEFAULT)  / 60)
        )

        container.addView(view)

        view.setOnClickListener {
            // The comanda id is narrowed to Int for the PIX screen; NEW_TASK as on the general page,
            // since the context need not be an Activity.
            context.startActivity(PaymentPixActivity.newInstance(context, ScreenType.COPY_PASTE_CODE, item.comandaId.toInt(), true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))//REDIRECT TO PIX SCREEN
        }
        return view
    }

    /**
     * Parses hour with the YYYYMMddHHmmss pattern, adds the minutes and keeps only hours and
     * minutes. For example, a creation time of 14:58:00 plus 5 minutes gives "15:03", and a result
     * past midnight shows only the new clock time.
     */
    private fun getHourToPayment(hour: String, minutes: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = hour.toDate(DateFormat.YYYYMMddHHmmss)
        val finalDateTime = addMinutesInTime(calendar, minutes)
        return SimpleDateFormat("HH:mm").format(finalDateTime)
    }

    private fun addMinutesInTime(dateTime: Calendar, minutes: Int): Date {
        // The offset is computed in Int milliseconds before it is added to the Long time; 5
        // minutes gives 300000.
        val calendarTime = dateTime.timeInMillis + minutes * 60 * 1000
        return Date(calendarTime)
    }

    /**
     * Sets the bar to 5 of 100 at once. A new thread then adds 5 every 500 ms and posts each value
     * to the bar's UI thread. Starting from 0, the bar reaches 100 after 20 steps, about ten
     * seconds, and the thread ends.
     */
    private fun updateProgressBar(
        container: ViewGroup,
        pb: ProgressBar,
        value: Int
    ){

        var value: Int = value
        pb.progress = 5
        pb.max = 100
        pb.visibility = View.VISIBLE

        Thread(Runnable {
            while (value < 100) {
                try {
                    // An interrupted sleep is only logged; value is not increased that round, so
                    // the same value is posted once more.
                    Thread.sleep(500)
                    value += 5
                } catch (e: InterruptedException) {
                    Log.e("Error", e.toString())
                }

                // 3.2 Update the progress bar
                pb.post{
                    pb.progress = value
                }

                if(value > 100) {
                    value = 5
                    pb.post{
                        pb.progress = value
                    }
                }
            }

        }).start()
    }

    /**
     * Fills the status card through updateStatus, loads the logo and shows the call number, then
     * adds the view to the container before wiring the click.
     */
    private fun instantiateItemFromPaymentGeneral(container: ViewGroup, item: PedidoAndamento): View {
        val view = inflater.inflate(R.layout.item_pedido_andamento,
            null)
        updateStatus (item, view)
        val logoView = view.findViewById(R.id.imageview_logo) as ImageView
        if (UIUtil(this.context).contextIsAvailable(this.context)) {
            Glide.with(this.context)
                .load(item.logo)
                .apply(RequestOptions().fitCenter())
                .into(logoView)
        }

        val numeroChamada = view.findViewById(R.id.txt_numero_pedido_value) as TextView
        val animation = view.findViewById(R.id.animation_view_numeroChamada) as LottieAnimationView
        // A call number of -1 shows the Lottie animation in place of the number; any other value
        // is shown as text.
        if (item.numeroChamada == -1){
            animation.visibility = View.VISIBLE
            numeroChamada.visibility = View.GONE
        } else{
            animation.visibility = View.GONE
            numeroChamada.visibility = View.VISIBLE
            numeroChamada.text = item.numeroChamada.toString()
        }

        container.addView(view)

        // Opens the receipt screen for this comanda with the normal menu type, RES_PAYMENT set to
        // SUCCESS and FROM_CARRINHO set to false.
        view.setOnClickListener {
            val intent = Intent(context, ComprovanteActivity::class.java)
            intent.putExtra(ComprovanteActivity.IDCOMANDA, item.comandaId.toInt())
            intent.putExtra(ComprovanteActivity.TIPO_CARDAPIO, TipoCardapio.NORMAL)
            intent.putExtra("RES_PAYMENT", "SUCCESS")
            intent.putExtra("FROM_CARRINHO", false)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(context, intent, null)
        }

        return view
    }


    /**
     * Sets the card's message and background from the order state. It is public, so it can be
     * applied to any view inflated from item_pedido_andamento. Ready orders use the primary
     * colour, and any estaPronto other than true, including null, counts as in progress.
     */
    fun updateStatus( item: PedidoAndamento, view: View){
        val card = view.findViewById(R.id.card_pedido_andamento) as CardView
        val txt_message = view.findViewById(R.id.txt_pedido_message) as TextView

        if (item.estaPronto == true){

            // Ready orders with modalidadeRetiradaId 3 or 4 show the sent message; every other
            // ready order shows the ready message.
            if (item.modalidadeRetiradaId == 3 || item.modalidadeRetiradaId == 4)
                txt_message.text = context.getString(R.string.str_pedido_enviado)
            else {
                txt_message.text = context.getString(R.string.str_pedido_pronto)
            }
            card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor))
        }
        else{
            txt_message.text = context.getString(R.string.str_pedido_andamento)
            card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_pedido_andamento))
        }
    }
}
