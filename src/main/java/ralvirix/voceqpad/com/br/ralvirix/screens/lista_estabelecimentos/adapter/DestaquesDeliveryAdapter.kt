/*
 * Builds one ViewPager page for each DestaqueItem. Each page inflates a highlight layout and runs
 * a shimmer placeholder while Glide loads the item's image, and the shimmer stops once the image
 * is ready. Tapping the image logs a "home" analytics event tagged with the page position. When
 * the item has a URL, the tap also opens HomeWebViewActivity with that URL in the "url" extra.
 * Each page's view is also the key object handed back to the pager, so isViewFromObject compares
 * the two by equality and destroyItem removes that same view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.analytics.FirebaseAnalytics

import io.supercharge.shimmerlayout.ShimmerLayout

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.DestaqueItem
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView.HomeWebViewActivity
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class DestaquesDeliveryAdapter(var context: Context, var list: List<DestaqueItem>) : PagerAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Assigned at the start of instantiateItem, before any click listener on a page exists, so the
     * listener always reads an initialized instance.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun getCount(): Int {
        return list.size
    }

    /**
     * instantiateItem returns the page view itself as its key, so a page matches only its own
     * view.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // Inflated with no parent; the page is attached to the container by addView at the end of
        // this method.
        val viewLayout = inflater.inflate(R.layout.item_destaques_delivery, null)
        val item = list[position]

        val imageView = viewLayout.findViewById<ImageView>(R.id.imageview_destaque)
        val shimmerDelivery = viewLayout.findViewById<ShimmerLayout>(R.id.shimmer_delivery)

        with(shimmerDelivery) {
            startShimmerAnimation()
        }

        imageView.setOnClickListener {
            val bundle = Bundle()
            // The action name carries the zero-based position: a tap on the third page logs
            // "clique_destaque_2".
            bundle.putString("action", "clique_destaque_$position")
            firebaseAnalytics.logEvent("home", bundle)

            if (item.url != null) {
                val url = item.url
                val intent = Intent(context, HomeWebViewActivity::class.java)
                intent.putExtra("url", url)
                context.startActivity(intent)
            }
        }

        // When the context is not available, no load starts and the shimmer keeps running on an
        // empty image.
        if (UIUtil(context).contextIsAvailable(context)) {
            Glide.with(context)
                .load(item.imagem)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(object : RequestListener<Drawable> {
                    // Returning false leaves failure handling to Glide; the shimmer is not stopped
                    // here, so it keeps running after a failed load.
                    override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Drawable>?, p3: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(p0: Drawable?, p1: Any?, p2: Target<Drawable>?, p3: DataSource?, p4: Boolean): Boolean {
                        shimmerDelivery.stopShimmerAnimation()
                        return false
                    }
                }).
                into(imageView)
        }

        container.addView(viewLayout)
        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
