/*
 * Builds one swipeable restaurant card per list entry for a ViewPager, and routes taps on the
 * card's delivery, voucher and withdraw options to an optional listener. instantiateItem inflates
 * a card and loads its image with Glide. It fills the text fields, wires the three option clicks,
 * then styles each option as enabled or disabled. The six lateinit view fields are shared across
 * all cards and are reassigned on every instantiateItem call. As a result, the three styling
 * methods act on the most recently built card. updateList swaps the data in place, and
 * getItemPosition makes the pager rebuild every page afterwards.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model.RestaurantViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class RestaurantAdapter(
    val context: Context,
    val list: ArrayList<RestaurantViewModel>,
    val listener: RestaurantOptionListener?
) : PagerAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater
    /**
     * These point into the card built by the latest instantiateItem call; reading them before the
     * first call throws UninitializedPropertyAccessException.
     */
    lateinit var voucherTitle: TextView
    lateinit var deliveryTitle: TextView
    lateinit var withdrawTitle: TextView
    lateinit var voucherBackground: FrameLayout
    lateinit var deliveryBackground: FrameLayout
    lateinit var withdrawBackground: FrameLayout

    /**
     * Each page's key object is its root View, as returned by instantiateItem, so a page matches
     * only its own view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean =
        view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the root view that instantiateItem added and returned.
        container.removeView(obj as View)
    }

    override fun getCount(): Int =
        list.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent; it is attached to the container only at the end of this
        // method.
        val view = inflater.inflate(R.layout.item_view_restaurant, null)

        val restaurant = list[position]

        val image = view.findViewById<ImageView>(R.id.item_view_restaurant_iv_image)
        // When UIUtil reports the context as unavailable, no load is started and the image keeps
        // whatever the layout defines.
        if (UIUtil(context).contextIsAvailable(context)) {
            Glide
                .with(context)
                .load(restaurant.image)
                .apply(RequestOptions().centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)
        }

        val name = view.findViewById<TextView>(R.id.item_view_restaurant_tv_name)
        name.text = restaurant.name

        val streetAddress = view.findViewById<TextView>(R.id.item_view_restaurant_tv_street_address)
        streetAddress.text = restaurant.addressStreet

        val stateAddress = view.findViewById<TextView>(R.id.item_view_restaurant_tv_state_address)
        stateAddress.text = restaurant.addressState

        val distance = view.findViewById<TextView>(R.id.item_view_restaurant_tv_distance)
        distance.text = restaurant.distance

        val delivery = view.findViewById<LinearLayout>(R.id.item_view_restaurant_delivery)
        // The handler is set whatever the flag; a tap on a disabled option, or any tap with a null
        // listener, does nothing.
        delivery.setOnClickListener {
            if(restaurant.isdeliveryEnabled) listener?.onDeliveryTap(restaurant)
        }

        val voucher = view.findViewById<LinearLayout>(R.id.item_view_restaurant_voucher)
        voucher.setOnClickListener {
            if(restaurant.isVoucherEnabled) listener?.onVoucherTap(restaurant)
        }

        val withdraw = view.findViewById<LinearLayout>(R.id.item_view_restaurant_withdraw)
        withdraw.setOnClickListener {
            if(restaurant.isWithdrawEnabled) listener?.onWithdrawTap(restaurant)
        }

        // Reassigning the shared fields here is what lets the three styling calls below affect
        // this card rather than an earlier one.
        voucherTitle = view.findViewById(R.id.voucher_title)
        deliveryTitle = view.findViewById(R.id.delivery_title)
        withdrawTitle = view.findViewById(R.id.withdraw_title)

        voucherBackground = view.findViewById(R.id.voucher_background)
        deliveryBackground = view.findViewById(R.id.delivery_background)
        withdrawBackground = view.findViewById(R.id.withdraw_background)

        // Must come after the field assignments above, since the styling methods read those
        // fields.
        voucherEnabled(restaurant.isVoucherEnabled)
        deliveryEnabled(restaurant.isdeliveryEnabled)
        withdrawEnabled(restaurant.isWithdrawEnabled)

        // PagerAdapter needs the page added to the container and the same object returned as its
        // key.
        container.addView(view)
        return view
    }

    /**
     * For example, enabled = false gives the withdraw title the shared disabled colour and the
     * shared disabled background drawable, the same pair the other two options use.
     */
    fun withdrawEnabled(enabled: Boolean) {
        if(enabled) {
            withdrawTitle.setTextColor(ContextCompat.getColor(context, R.color.restaurant_card_withdraw_color))
            withdrawBackground.setBackgroundResource(R.drawable.bg_withdraw_button)
        }
        else {
            withdrawTitle.setTextColor(ContextCompat.getColor(context, R.color.restaurant_card_disabled_color))
            withdrawBackground.setBackgroundResource(R.drawable.bg_restaurant_card_disabled_button)
        }
    }

    fun deliveryEnabled(enabled: Boolean) {
        if(enabled) {
            deliveryTitle.setTextColor(ContextCompat.getColor(context, R.color.restaurant_card_delivery_color))
            deliveryBackground.setBackgroundResource(R.drawable.bg_delivery_button)
        }
        else {
            deliveryTitle.setTextColor(ContextCompat.getColor(context, R.color.restaurant_card_disabled_color))
            deliveryBackground.setBackgroundResource(R.drawable.bg_restaurant_card_disabled_button)
        }
    }

    fun voucherEnabled(enabled: Boolean) {
        if(enabled) {
            voucherTitle.setTextColor(ContextCompat.getColor(context, R.color.restaurant_card_voucher_color))
            voucherBackground.setBackgroundResource(R.drawable.bg_voucher_button)
        } else {
            voucherTitle.setTextColor(ContextCompat.getColor(context, R.color.restaurant_card_disabled_color))
            voucherBackground.setBackgroundResource(R.drawable.bg_restaurant_card_disabled_button)
        }
    }

    /**
     * Clears the current list and then adds the new entries. If the adapter's own list is passed
     * in, clear empties it first and nothing is added back.
     */
    fun updateList(list: ArrayList<RestaurantViewModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
     * pages, so the cards show the new list.
     */
    override fun getItemPosition(obj: Any): Int =
        POSITION_NONE

    /**
     * Each callback is invoked only when the matching enabled flag of the tapped restaurant is
     * true.
     */
    interface RestaurantOptionListener {
        fun onDeliveryTap(restaurant: RestaurantViewModel)
        fun onVoucherTap(restaurant: RestaurantViewModel)
        fun onWithdrawTap(restaurant: RestaurantViewModel)
    }
}
