/*
 * Portuguese date helpers for Date and Calendar. Each Date variant copies the instant into a fresh
 * default-time-zone Calendar and delegates to the matching Calendar variant, which looks the name
 * up in a hard-coded Portuguese table. Formatting and parsing go through DateFormat patterns with
 * the default locale.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.dayOfWeek(): String {

    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.dayOfWeek()
}

/**
 * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one maps Sunday to index 0, Domingo.
 */
fun Calendar.dayOfWeek(): String = weekdays[get(Calendar.DAY_OF_WEEK) - 1]

/**
 * MONTH is zero-based, so January (0) maps directly to Janeiro.
 */
fun Calendar.month(): String = months[get(Calendar.MONTH)]

fun Date.month(): String {

    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.month()
}

fun Calendar.day(): String {
    return get(Calendar.DAY_OF_MONTH).toString()
}

fun Date.day(): String {

    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.day()
}

fun Date.toString(format: DateFormat): String {

    return SimpleDateFormat(format.rawValue, Locale.getDefault()).format(this)
}

fun String.toDate(format: DateFormat): Date? {
    // SimpleDateFormat.parse throws ParseException when the text does not match the pattern.
    return SimpleDateFormat(format.rawValue, Locale.getDefault()).parse(this)
}

fun Date.add(field: Int, amount: Int): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = this
    // Calendar.add carries into larger fields, so 23:00 plus two hours becomes 01:00 on the next
    // day.
    calendar.add(field, amount)
    return calendar.time
}

fun Date.addHours(hours: Int): Date {
    return add(Calendar.HOUR_OF_DAY, hours)
}

/**
 * The leading empty string is concatenated onto Janeiro, so the table still holds twelve entries.
 */
private val months = arrayOf("" +
        "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro")

private val weekdays = arrayOf(
        "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado")
