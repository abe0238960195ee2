/*
 * Reformats a yyyy-MM-dd string as dd/MM/yyyy. A LifecycleOwner extension observes LiveData and
 * forwards only non-null values to the action.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import java.text.SimpleDateFormat
import java.util.Date

fun stringToDate(dateString: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd")
    val date = format.parse(dateString)
    return SimpleDateFormat("dd/MM/yyyy").format(date)
}
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, action: (T) -> Unit): LiveData<T> {
    liveData.observe(this, Observer { it?.let { t -> action(t) } })
    return liveData
}
