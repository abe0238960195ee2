/*
 * Builds the text shown for a scheduled date from weekday, day and month read through a Calendar,
 * plus the time formatted with DateFormat.HHMM.
 */
@file:JvmName("AgendamentoCarrinhoViewKt")

package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento

import java.util.Calendar
import java.util.Date
import ralvirix.voceqpad.com.br.ralvirix.util.DateFormat
import ralvirix.voceqpad.com.br.ralvirix.util.dayOfWeek
import ralvirix.voceqpad.com.br.ralvirix.util.day
import ralvirix.voceqpad.com.br.ralvirix.util.month
import ralvirix.voceqpad.com.br.ralvirix.util.toString

/**
 * The result has the shape "weekday, day de month, time".
 */
fun Date.agendamentoStringFormatted(): String {
    val dataAgendamento = Calendar.getInstance()
    dataAgendamento.time = this
    return "${dataAgendamento.dayOfWeek()}, ${dataAgendamento.day()} de ${dataAgendamento.month()}, ${this.toString(
        DateFormat.HHMM)}"
}
