/*
 * Builds a menu toolbar from an inflated layout with a left button, a right button, a title and a
 * row of category tabs. Button clicks and tab selections go to callbacks that the host stores
 * through the setters. set fills the title and tabs from an Estabelecimento, and show and hide
 * switch the tabs, title and background together. Tab selections reach the host only through the
 * private onTabSelectedListener, which setTabs and selectTab detach and re-attach so that changes
 * made in code can stay silent.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CategoriasItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.util.addStartPadding

class CardapioToolbar : Toolbar {

    /**
     * Optional callbacks that stay null until their setters run; while one is null, the matching
     * click or tab selection does nothing.
     */
    private var onLeftButtonListener: (() -> Unit)? = null
    private var onRightButtonListener: (() -> Unit)? = null
    private var onCategoryTabSelectedListener: OnCategoryTabSelectedListener? = null


    /**
     * Looked up lazily because these children exist only after inflateView has added the layout,
     * and every constructor inflates before any of them is read.
     */
    private val cardapio_toolbar_left_button by lazy { findViewById<AppCompatImageButton>(R.id.cardapio_toolbar_left_button) }
    private val cardapio_toolbar_right_button by lazy { findViewById<AppCompatImageButton>(R.id.cardapio_toolbar_right_button) }
    private val cardapio_toolbar_tabs by lazy { findViewById<TabLayout>(R.id.cardapio_toolbar_tabs) }
    private val cardapio_toolbar_title by lazy { findViewById<AppCompatTextView>(R.id.cardapio_toolbar_title) }


    constructor(context: Context) : super(context) {
        inflateView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateView(context)
    }


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateView(context)
    }

    /**
     * Inflates into the toolbar itself and wires the buttons to whatever callback is stored when
     * the click happens, so listeners set later still take effect. Property initializers run
     * before secondary constructor bodies, so onTabSelectedListener is already assigned when it is
     * registered here.
     */
    private fun inflateView(context: Context) {
        View.inflate(context, R.layout.view_cardapio_toolbar, this)



        cardapio_toolbar_left_button.setOnClickListener {
            onLeftButtonListener?.invoke()
        }

        cardapio_toolbar_right_button.setOnClickListener {
            onRightButtonListener?.invoke()
        }


        cardapio_toolbar_tabs.addOnTabSelectedListener(onTabSelectedListener)


    }

    /**
     * While the tabs are visible, or when ev is null, every touch is consumed. Otherwise the raw
     * screen coordinates are compared with the left button's x/y box: a button at x=0 with width
     * 48 accepts rawX from 0 to 48 inclusive.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {

        if (ev != null) {
            if (cardapio_toolbar_tabs.visibility == View.GONE) {
                // With the tabs hidden, only touches over the left button are consumed
                val x = ev.rawX
                val y = ev.rawY
                return x in cardapio_toolbar_left_button.x..(cardapio_toolbar_left_button.x + cardapio_toolbar_left_button.width)
                && y in cardapio_toolbar_left_button.y..(cardapio_toolbar_left_button.y + cardapio_toolbar_left_button.height)

            }
        }

        return true

    }

    /**
     * The title and tabs share one visibility, and the buttons are not touched. The white
     * background comes only with them, so a hidden toolbar lets the content behind it show
     * through.
     */
    private fun updateVisibility(isVisible: Boolean) {

        val visibilityValue = if (isVisible) View.VISIBLE else View.GONE
        cardapio_toolbar_tabs.visibility = visibilityValue
        cardapio_toolbar_title.visibility = visibilityValue

        if (isVisible) {
            setBackgroundColor(Color.WHITE)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * A null name or null categories leave the current title or tabs unchanged.
     */
    fun set(estabelecimento: Estabelecimento) {
        estabelecimento.nome?.let { setTitle(it) }
        estabelecimento.categorias?.let { setTabs(it) }
    }

    fun setTitle(title: String) {
        cardapio_toolbar_title.text = title
    }

    fun addOnCategoryTabSelectedListener(listener: OnCategoryTabSelectedListener) {
        onCategoryTabSelectedListener = listener
    }

    fun removeOnCategoryTabSelectedListener() = run { onCategoryTabSelectedListener = null }

    /**
     * When shouldTrigger is false, the listener is detached around the select call, so the host is
     * not told about a selection it made itself. clearOnTabSelectedListeners removes every
     * registered listener, and only onTabSelectedListener is added back. An out-of-range position
     * makes getTabAt return null, and nothing is selected.
     */
    fun selectTab(position: Int, shouldTrigger: Boolean = false) {


        if (shouldTrigger.not())
            cardapio_toolbar_tabs.clearOnTabSelectedListeners()

        cardapio_toolbar_tabs.getTabAt(position)?.select()

        if (shouldTrigger.not())
            cardapio_toolbar_tabs.addOnTabSelectedListener(onTabSelectedListener)

    }

    /**
     * Detaches the listener first because TabLayout selects the first tab added to an empty
     * layout, which would otherwise report a selection while the list is being rebuilt. An empty
     * list leaves no tabs. addStartPadding is called again on every rebuild.
     */
    fun setTabs(items: List<CategoriasItem>) {
        cardapio_toolbar_tabs.clearOnTabSelectedListeners()
        cardapio_toolbar_tabs.removeAllTabs()

        items.forEach { cardapio_toolbar_tabs.addTab(cardapio_toolbar_tabs.newTab().setText(it.nome)) }

        cardapio_toolbar_tabs.addOnTabSelectedListener(onTabSelectedListener)
        cardapio_toolbar_tabs.addStartPadding(24f)
    }

    /**
     * Takes a color value, not a resource id, and uses it to tint the button icon.
     */
    fun setLeftButtonColor(color: Int) {
        cardapio_toolbar_left_button.setColorFilter(color)
    }

    fun setOnLeftButtonListener(onLeftButtonListener: () -> Unit) {
        this.onLeftButtonListener = onLeftButtonListener
    }

    fun setOnRightButtonListener(onRightButtonListener: () -> Unit) {
        this.onRightButtonListener = onRightButtonListener
    }

    fun show() {
        updateVisibility(true)
    }

    fun hide() {
        updateVisibility(false)
    }


    /**
     * The only listener this class registers on the tabs. Reselection and unselection are ignored,
     * and only onTabSelected is passed on to the host.
     */
    private var onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            onCategoryTabSelectedListener?.onTabSelected(tab)
        }
    }
}
