/*
 * Shows one piece of establishment information as an icon, a title and a description, with a
 * shimmer placeholder for the description while it loads. Content comes either from XML
 * attributes, read once in the constructor, or from the setters and setData at runtime.
 * showLoading and hideLoading only start or stop the shimmer and change its visibility. They do
 * not change the description text, so callers set that separately.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.supercharge.shimmerlayout.ShimmerLayout
import ralvirix.voceqpad.com.br.ralvirix.R

class EstabelecimentoInfoView : ConstraintLayout {


    /**
     * amount is shown as the description text.
     */
    data class Data(val iconRes: Int, val title: String, val amount: String)

    private val view_estabelecimento_info_icon by lazy { findViewById<AppCompatImageView>(R.id.view_estabelecimento_info_icon) }
    private val view_estabelecimento_info_title by lazy { findViewById<AppCompatTextView>(R.id.view_estabelecimento_info_title) }
    private val view_estabelecimento_info_description by lazy { findViewById<AppCompatTextView>(R.id.view_estabelecimento_info_description) }
    private val view_estabelecimento_info_description_shimmer by lazy { findViewById<ShimmerLayout>(R.id.view_estabelecimento_info_description_shimmer) }

    /**
     * Both shorter constructors chain to the three-argument one, so inflation and attribute
     * reading happen in one place.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        inflateView(context)


        // Attributes are read only when attrs is non-null; a view built in code keeps the layout's
        // defaults. Values are fetched by styleable index: 0 is the icon, 1 the icon color (black
        // when missing), 2 the description and 3 the title, and missing strings become empty.
        // recycle releases the TypedArray once the values are applied.
        attrs?.let { attributeSet ->

            context.obtainStyledAttributes(attributeSet, R.styleable.EstabelecimentoInfoView, 0, 0).run {
                val iconValue = getResourceId(0, 0)
                val titleValue = getString(3) ?: ""
                val descriptionValue = getString(2) ?: ""
                val iconColor = getResourceId(1, android.R.color.black)

                setIcon(iconValue)
                setTitle(titleValue)
                setDescription(descriptionValue)
                setIconColor(iconColor)

                recycle()
            }
        }

    }

    private fun inflateView(context: Context) = View.inflate(context, R.layout.view_estabelecimento_info, this)

    private fun loading(isLoading: Boolean) {
        if (isLoading) {
            view_estabelecimento_info_description_shimmer.startShimmerAnimation()
            view_estabelecimento_info_description_shimmer.visibility = View.VISIBLE
        } else {
            view_estabelecimento_info_description_shimmer.stopShimmerAnimation()
            view_estabelecimento_info_description_shimmer.visibility = View.GONE
        }
    }

    fun setIcon(@DrawableRes icon: Int) {
        view_estabelecimento_info_icon.setImageResource(icon)
    }

    fun setTitle(title: String) {
        view_estabelecimento_info_title.text = title
    }

    /**
     * Resets the alignment to start, undoing the centering applied by setDescriptionEmptyState.
     */
    fun setDescription(description: String) {
        view_estabelecimento_info_description.textAlignment = TEXT_ALIGNMENT_TEXT_START
        view_estabelecimento_info_description.text = description
    }

    /**
     * Shows a centered dash placeholder; a later setDescription or setData replaces it and
     * restores start alignment.
     */
    fun setDescriptionEmptyState() {
        view_estabelecimento_info_description.text = "- "
        view_estabelecimento_info_description.textAlignment = TEXT_ALIGNMENT_CENTER
    }

    /**
     * Expects a color resource id and resolves it through the view's context before tinting,
     * unlike the toolbar's setLeftButtonColor, which takes a color value.
     */
    fun setIconColor(@ColorRes color: Int) {
        view_estabelecimento_info_icon.setColorFilter(ContextCompat.getColor(context, color))
    }

    fun showLoading() {
        loading(true)
    }

    fun hideLoading() {
        loading(false)
    }

    /**
     * The icon color is left as it was; only the icon, title, description text and description
     * alignment change.
     */
    fun setData(data: Data) {
        setIcon(data.iconRes)
        setTitle(data.title)
        setDescription(data.amount)
    }

}
