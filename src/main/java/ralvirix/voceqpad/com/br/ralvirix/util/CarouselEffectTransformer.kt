/*
 * Scales and shifts ViewPager pages by their horizontal distance from a reference point, giving a
 * carousel look. The parent ViewPager is cached on the first call.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class CarouselEffectTransformer(var context: Context) : ViewPager.PageTransformer {
    private var viewPager: ViewPager? = null
    /**
     * This is computed once at construction; at density 2.0 it is 180 × 2 + 0.5 = 360.
     */
    private var maxTranslateOffsetX: Int = dp2px(180f)

    override fun transformPage(page: View, position: Float) {
        if (viewPager == null) {
            viewPager = page.parent as? ViewPager
        }
        val viewPager = this.viewPager ?: return

        val left: Int = page.left - viewPager.scrollX
        val halfOfViewPagerWidth = viewPager.measuredWidth / 1.5
        val paddingViewPagerWidth = page.measuredWidth / 1.5
        // With a pager and a page both 1080 wide, a page at left 1080 gives 1080 + 720 − 720 =
        // 1080.
        var currentItemOffset: Float = (left + paddingViewPagerWidth - halfOfViewPagerWidth).toFloat()

        // Continuing, 1080 × 0.25 / 1080 = 0.25, so scale is 0.75 and translationX is −90 at
        // density 2.0.
        currentItemOffset = currentItemOffset * 0.25f / viewPager.measuredWidth

        val scale = 1 - abs(currentItemOffset)
        // When the offset reaches ±1, the page keeps its last scale and translation, but elevation
        // is still set.
        if (scale > 0) {
            page.scaleX = scale
            page.scaleY = scale
            page.translationX = -maxTranslateOffsetX * currentItemOffset
        }
        ViewCompat.setElevation(page, scale)
    }

    private fun dp2px(dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }
}
