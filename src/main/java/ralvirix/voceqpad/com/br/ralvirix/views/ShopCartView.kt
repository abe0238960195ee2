/*
 * Floating cart summary that starts hidden and, on each bind, reads the item count and total from
 * a ShopCartPresenter created lazily on first use. bind writes both values into the inflated
 * layout and routes taps to the optional ShopClickListener. It shows the view only while the
 * quantity is not zero, shaking its parts when animate is true. Nothing in the view refreshes it
 * on its own; every refresh goes through bind.
 */
package ralvirix.voceqpad.com.br.ralvirix.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import ralvirix.voceqpad.com.br.ralvirix.views.presenter.ShopCartPresenter

class ShopCartView : RelativeLayout {

    interface ShopClickListener {
        fun click(view: ShopCartView)
    }

    private val shopCartPresenter: ShopCartPresenter by lazy { ShopCartPresenter(context) }

    private var shopClickListener: ShopClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.shop_cart_view, this)
        // Stays hidden until bind finds a non-zero quantity.
        visibility = View.GONE
    }

    fun bind(animate: Boolean = true) {
        val infoCart = shopCartPresenter.getInfoCart()
        findViewById<TextView>(R.id.txt_quantidade).text = infoCart.quantity.toString()
        // A null total sets the text to null instead of a formatted amount.
        findViewById<TextView>(R.id.txt_total).text = infoCart.total?.formatCurrency()
        setOnClickListener {
            shopClickListener?.click(this)
        }

        // A null quantity is not equal to 0, so it also makes the view visible.
        if (infoCart.quantity != 0) {
            visibility = View.VISIBLE
            if (animate) {
                animateView()
            }
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Starts three 700 ms shake animations at the same time, on the items block, the cart icon and
     * the total.
     */
    fun animateView() {
        YoYo.with(Techniques.Shake)
            .duration(700)
            .playOn(findViewById<RelativeLayout>(R.id.rr_itens))
        YoYo.with(Techniques.Shake)
            .duration(700)
            .playOn(findViewById<TextView>(R.id.iv_carrinho))
        YoYo.with(Techniques.Shake)
            .duration(700)
            .playOn(findViewById<TextView>(R.id.txt_total))
    }

    fun setShopClickListener(clickListener: ShopClickListener) {
        this.shopClickListener = clickListener
    }

}
