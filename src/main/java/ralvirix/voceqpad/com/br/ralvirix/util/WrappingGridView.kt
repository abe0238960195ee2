/*
 * Changes only measurement, so that a GridView sizes itself to its content.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView as tall as all its rows, for use inside a scrolling parent.
 */
class WrappingGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A MeasureSpec keeps the size in 30 bits, so MAX_VALUE shr 2 is the largest AT_MOST bound
        // it can hold.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
