/*
 * Pages promotional vouchers in a ViewPager. Each entry becomes a card showing either its voucher
 * face or its redeemed face, chosen by isRedeemed. Button taps pass the card's root view and its
 * voucher to the optional listener. A caller can later hand that same view to updateToRedeem to
 * flip the card in place. updateList replaces the list contents, and since getItemPosition returns
 * POSITION_NONE, every page is rebuilt on the next refresh.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.adapter

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.model.PromotionalVoucherViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency

class PromotionalVoucherAdapter(
    val context: Context,
    val list: ArrayList<PromotionalVoucherViewModel>,
    val listener: PromotionalVoucherListener?
) : PagerAdapter() {


    /**
     * Resolved once from the constructor context and reused for every page.
     */
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are keyed by their root view, because instantiateItem returns the same view it
        // adds to the container.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with a null parent, so the view is attached manually near the end of this
        // method.
        val view = inflater.inflate(R.layout.item_view_promotional_voucher, null)
        val voucher = view.findViewById<FrameLayout>(R.id.voucher)
        val redeemed = view.findViewById<FrameLayout>(R.id.redeemed)
        val btWant = view.findViewById<Button>(R.id.item_view_promotional_voucher_bt_i_want)
        val btOrder = view.findViewById<Button>(R.id.item_view_promotional_voucher_redeemed_bt_ask)

        // Both click lambdas capture this page's root view and voucher, so taps report the voucher
        // as it was when the page was built.
        val pv = list[position]
        btWant.setOnClickListener {
            listener?.onRedeemTap(view, pv)
        }

        btOrder.setOnClickListener {
            listener?.onOrderTap(view, pv)
        }

        val ivImage: ImageView = view.findViewById(R.id.item_view_promotional_voucher_iv_image)
        // The image only loads when UIUtil reports the context usable; otherwise the ImageView
        // keeps whatever the layout gives it.
        if (UIUtil(context).contextIsAvailable(context)){
            Glide.with(context).load(pv.image).transition(DrawableTransitionOptions.withCrossFade()).into(ivImage)
        }

        // The two faces are exclusive: a redeemed voucher hides the voucher face and shows the
        // redeemed one, and the reverse otherwise.
        voucher.visibility = if (pv.isRedeemed){
            View.GONE
        } else {
            View.VISIBLE
        }

        redeemed.visibility = if (pv.isRedeemed){
            View.VISIBLE
        } else {
            View.GONE
        }

        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_redeemed_tv_name)).text = pv.name
        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_tv_name)).text = pv.name

        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_redeemed_tv_price)).text = pv.price.toDouble().formatCurrency()
        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_tv_price)).text = pv.price.toDouble().formatCurrency()

        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_redeemed_tv_description)).text = pv.description
        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_tv_description)).text = pv.description

        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_redeemed_tv_number)).text = pv.redeemNumber

        // Name, price and description are written to both faces, so a later flip needs no
        // rebinding. The redeem number goes only to the redeemed face.
        container.addView(view)
        return view
    }

    /**
     * The adapter's existing list is cleared and refilled, so the list passed to the constructor
     * is changed as well.
     */
    fun updateList(list: ArrayList<PromotionalVoucherViewModel>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    // Flips the card: "rotate" hides the voucher face, then "rotate2" reveals the redeemed face
    fun updateToRedeem(view: View, number: String) {
        // The view must be a page root built by instantiateItem, since all of these ids are looked
        // up inside it.
        val cardView = view.findViewById<CardView>(R.id.card_view)
        val voucherContainer = view.findViewById<FrameLayout>(R.id.voucher_container)
        val voucher = view.findViewById<FrameLayout>(R.id.voucher)
        val redeemed = view.findViewById<FrameLayout>(R.id.redeemed)

        (view.findViewById<TextView>(R.id.item_view_promotional_voucher_redeemed_tv_number)).text =number

        // The second half is built first, so the first half's end listener can start it.
        val rotate2 = AnimatorInflater.loadAnimator(context, R.animator.rotate2) as ObjectAnimator

        rotate2.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The white card background returns only after the second half finishes.
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        rotate2.target = voucherContainer
        rotate2.duration = 250

        // The first half turns the card background transparent while it runs.
        val rotate = AnimatorInflater.loadAnimator(context, R.animator.rotate) as ObjectAnimator

        rotate.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The faces swap only between the two rotations. If rotate is cancelled, the card
                // keeps its voucher face and its transparent background.
                voucher.visibility = View.GONE
                redeemed.visibility = View.VISIBLE

                rotate2.start()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            }

        })
        rotate.target = voucherContainer
        // Each half runs for 250 ms, 500 ms in all, and these values override any duration set in
        // the animator resources.
        rotate.duration = 250

        rotate.start()
    }

    /**
     * Reporting POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which
     * is how updateList's data appears on screen.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE


    /**
     * Both callbacks receive the page root view, which is the argument updateToRedeem expects.
     */
    interface  PromotionalVoucherListener{
        fun onRedeemTap(view: View, voucher: PromotionalVoucherViewModel)
        fun onOrderTap(view: View, voucher: PromotionalVoucherViewModel)
    }
}
