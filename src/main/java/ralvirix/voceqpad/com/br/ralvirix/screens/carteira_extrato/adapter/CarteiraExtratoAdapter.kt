/*
 * Shows a wallet statement as a list of PontosCarteira entries and forwards taps on an entry to a
 * listener. Each row's title, colours and amount sign depend on the entry's movement type id:
 * consumption, removal-like types, or everything else treated as an incoming credit. Dates are cut
 * to their first 10 characters before formatting. The list can be replaced through updateItens,
 * which redraws every row.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.PontosCarteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.tipoCarteiraExtrato
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.util.stringToDate

/**
 * The no-argument constructor leaves every lateinit field unset, so saldo must be assigned before
 * the RecyclerView asks for getItemCount or it throws UninitializedPropertyAccessException.
 */
class CarteiraExtratoAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var context: Context
    lateinit var saldo: List<PontosCarteira>
    lateinit var reciclerView: RecyclerView
    lateinit var listener: OnExtratoItemClick

    interface OnExtratoItemClick {
        fun onExtratoClick(item: PontosCarteira, position: Int)
    }

    constructor(saldo: List<PontosCarteira>,
                context: Context, reciclerView: RecyclerView, listener: OnExtratoItemClick) : this() {
        this.context = context
        this.saldo = saldo
        this.reciclerView = reciclerView
        this.listener = listener
    }

    /**
     * Looks up the row's views once at creation, so each bind only sets text, colours and the
     * click listener.
     */
    private class SaldoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val text_data: TextView = view.findViewById(R.id.text_data)
        val cardValor : CardView = view.findViewById(R.id.card_valor)
        val cardExtrato : CardView = view.findViewById(R.id.card_extrato)
        val text_valor : TextView = view.findViewById(R.id.text_valor)
    }


    /**
     * There is only one view type, so every holder is a SaldoViewHolder and the cast in
     * onBindViewHolder always holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return SaldoViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_carteira_extrato, parent, false))

    }

    /**
     * Replaces the adapter list with a new one and redraws it.
     */
    fun updateItens(list: List<PontosCarteira>) {
        saldo = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)

        val saldoHolder : SaldoViewHolder = holder as SaldoViewHolder
        val saldoItem = saldo[position]


        // The leading space lets the suffix be appended straight after the date in the credit
        // branch; a null expiry yields an empty suffix.
        var dataExpira = if(saldoItem.dataExpiracao != null){
            // substring(0,10) requires the string to have at least 10 characters, otherwise it
            // throws StringIndexOutOfBoundsException.
            String.format(" Expira em %s", stringToDate(saldoItem.dataExpiracao!!.substring(0,10)))
        }else{
            ""
        }
        var data = if(saldoItem.data != null){
            stringToDate(saldoItem.data!!.substring(0,10))
        }else{
            ""
        }

        // Any id not matched by the first two branches, including null, is shown as an incoming
        // credit.
        when(saldoItem.tipoMovimentacaoPontuacaoId){
            tipoCarteiraExtrato.Consumo.value -> {
                //uso de saldo

                saldoHolder.tv_title.text = "Uso de saldo"
                saldoHolder.text_data.text = data
                // parseColor reads eight hex digits as AARRGGBB, so the card gets the text colour
                // at alpha 0x14 (20 of 255, about 8% opacity).
                saldoHolder.cardValor.setCardBackgroundColor(Color.parseColor("#14FF8181"))
                saldoHolder.text_valor.setTextColor(Color.parseColor("#FF8181"))
                // A null amount is displayed as a formatted 0.0 instead of failing.
                saldoHolder.text_valor.text = formatCurrency(value = saldoItem.valor ?: 0.0)

            }
            tipoCarteiraExtrato.RemocaoEmpresa.value,
            tipoCarteiraExtrato.Expirado.value,
            tipoCarteiraExtrato.Inatividade.value,
            tipoCarteiraExtrato.Estorno.value ->{
                //remocao

                saldoHolder.tv_title.text = "Remoção"
                saldoHolder.text_data.text = data
                saldoHolder.cardValor.setCardBackgroundColor(Color.parseColor("#14FF8181"))
                saldoHolder.text_valor.setTextColor(Color.parseColor("#FF8181"))
                saldoHolder.text_valor.text = formatCurrency(value = saldoItem.valor ?: 0.0)
            }else -> {
                //ganho de saldo

                saldoHolder.tv_title.text = "Entrada"
                saldoHolder.text_data.text = data + dataExpira
                saldoHolder.cardValor.setCardBackgroundColor(Color.parseColor("#14ABB35A"))
                saldoHolder.text_valor.setTextColor(Color.parseColor("#ABB35A"))
                // Only credits get an explicit "+" prefix; the red branches show the formatted
                // value unchanged.
                saldoHolder.text_valor.text = "+" + formatCurrency(value = saldoItem.valor ?: 0.0)
            }
        }

        // Setting the listener on every bind replaces the one from the holder's previous item, so
        // a recycled card reports the entry it currently shows.
        saldoHolder.cardExtrato.setOnClickListener{
            listener.onExtratoClick(saldoItem,position)
        }

    }

    /**
     * @return saldo list size
     */
    override fun getItemCount(): Int {
        return saldo.size
    }

}
