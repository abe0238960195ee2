/*
 * Plain JUnit tests of the money and date helpers; tearDown restores the default locale that a
 * test changed.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

/** Money and date texts shown across the app. */
class FormatsTest {

    /**
     * JUnit builds a new instance for each test, so this holds the locale in force before each
     * test.
     */
    private val localeOriginal = Locale.getDefault()

    @After
    fun tearDown() = Locale.setDefault(localeOriginal)

    @Test
    fun moneyIsBrazilianRealWhateverTheDeviceLocale() {
        Locale.setDefault(Locale.US)
        // The expected text is R$, a non-breaking space, a dot for thousands and a comma for
        // decimals, even under a US default locale.
        assertEquals("R$\u00a01.234,50", 1234.5.formatCurrency())
        assertEquals(1234.5.formatCurrency(), formatCurrency(1234.5))
    }

    @Test
    fun datesConvertBetweenServerAndScreenForms() {
        assertEquals("31/01/2020", stringToDate("2020-01-31"))
        // two hours after 23:30 on 1 March 2024 is Saturday the 2nd
        val data = "2024-03-01T23:30:00".toDate(DateFormat.YYYYMMDDTHHMMSS)!!.addHours(2)
        // Screen forms are day/month/year and 24-hour hour:minute.
        assertEquals("02/03/2024 01:30", "${data.toString(DateFormat.DDMMYYYY)} ${data.toString(DateFormat.HHMM)}")
        assertEquals("Sábado", data.dayOfWeek())
        assertEquals("Março", data.month())
    }
}
