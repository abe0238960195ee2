/*
 * Fixed SimpleDateFormat patterns, read through rawValue by the date formatting and parsing
 * extensions.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

enum class DateFormat(val rawValue: String) {
    DDMM("dd/MM"),
    DDMMYYYY("dd/MM/yyyy"),
    YYYYMMDDTHHMMSS ("yyyy-MM-dd'T'HH:mm:ss"),
    HHMM ("HH:mm"),
    YYYYMMddHHmmss ("yyyy-MM-dd HH:mm:ss");
}
