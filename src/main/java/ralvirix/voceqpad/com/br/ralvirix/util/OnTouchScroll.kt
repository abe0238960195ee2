/*
 * A ScrollView subclass that adds no behavior, built from a nullable Context.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.widget.ScrollView

class OnTouchScroll(context: Context?) : ScrollView(context)
