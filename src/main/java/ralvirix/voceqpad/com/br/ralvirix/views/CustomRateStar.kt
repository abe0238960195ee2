/*
 * Builds a horizontal row of five equally weighted star images that acts as a tap-to-rate control.
 * A tap repaints the row so stars up to the tapped one are filled, then reports a 1-based rating
 * to the StarListener. setListener has to be called before the first tap, because the click
 * handler reads a lateinit listener.
 */
package ralvirix.voceqpad.com.br.ralvirix.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import ralvirix.voceqpad.com.br.ralvirix.R

class CustomRateStar : LinearLayout {

    private lateinit var listener: StarListener

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
        handleAttributes()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
        handleAttributes()
    }

    fun setListener(listener: StarListener) {
        this.listener = listener
    }

    private fun handleAttributes() {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        this.layoutParams = params

        // Each star gets weight 1, so the five share the row width equally, and each click handler
        // captures its own loop index.
        for (i in 0 until 5) {
            val view = ImageView(context)
            val params = LinearLayout
                .LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            params.weight = 1f
            view.layoutParams = params
            view.setImageResource(R.drawable.star_ama_g)
            view.setOnClickListener {
                refreshStars(i)
                // Converts the 0-based position to a rating from 1 to 5, e.g. tapping the third
                // star (i = 2) reports 3.
                listener.clickStar(i + 1)
            }
            addView(view)
        }
    }

    private fun refreshStars(index: Int) {

        // Every star is reset first, so a lower rating clears stars lit by an earlier, higher one.
        for (j in 0 until childCount) {
            val view = getChildAt(j) as ImageView
            view.setImageResource(R.drawable.star_ama_g)
        }
        // Highlight every star up to and including the clicked one
        var i = 0
        while (i <= index) {
            val view = getChildAt(i) as ImageView
            view.setImageResource(R.drawable.star_ama_p)
            i++
        }
    }

    interface StarListener {
        fun clickStar(index: Int)
    }
}
