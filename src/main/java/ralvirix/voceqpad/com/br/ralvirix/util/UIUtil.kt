/*
 * Helpers bound to one Context: loading images into ImageViews with Glide, short toasts,
 * recolouring a TextInputLayout label, simple view animations, stripping mask characters and
 * computing the distance in kilometres between two coordinates. Every Glide call first passes the
 * stored context through contextIsAvailable, so no load starts for an Activity that is already
 * destroyed. showMapsImage only builds a static-map URL and hands it to showImageFromPath.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputLayout

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class UIUtil(val context: Context) {

    private var mCurrentPhotoPath: String? = null

    /**
     * Writes one colour into the layout's private focused and default label colour fields by
     * reflection, then calls its private updateLabelState(true) so the label is redrawn at once.
     * Any reflection failure is caught and only printed, which can leave the layout unchanged or
     * only partly recoloured.
     */
    fun setInputTextLayoutColor(color: Int, textInputLayout: TextInputLayout) {
        try {

            val fCurrentTextColor = textInputLayout.javaClass.getDeclaredField("mFocusedTextColor")
            fCurrentTextColor.isAccessible = true
            // One empty state set matches every view state, so this ColorStateList gives the same
            // colour whether the field is focused, pressed or disabled.
            val states = arrayOf(intArrayOf())
            val colors = intArrayOf(color)
            val stateList = ColorStateList(states, colors)
            fCurrentTextColor.set(textInputLayout, stateList)

            val fDefaultTextColor = TextInputLayout::class.java.getDeclaredField("mDefaultTextColor")
            fDefaultTextColor.isAccessible = true
            fDefaultTextColor.set(textInputLayout, stateList)

            val fUpdateLabel = textInputLayout.javaClass.getDeclaredMethod("updateLabelState", Boolean::class.javaPrimitiveType)
            fUpdateLabel.isAccessible = true
            fUpdateLabel.invoke(textInputLayout, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun animateView(view: View, propertyName: String, duration: Float) {
        val animator = ObjectAnimator.ofFloat(view, propertyName, duration)
        animator.duration = 2000
        animator.start()
    }

    fun shortToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showImageFromFile(imageView: ImageView, file: File) {
        // Glide.with refuses a destroyed Activity, so the load is skipped in that case instead of
        // failing.
        if (contextIsAvailable(context)) {
            Glide.with(context).load(file).into(imageView)
        }

    }


    fun showImageFromPath(imageView: ImageView, path: String?, enableCorder: Boolean = false) {
        if (contextIsAvailable(context)) {
            // FitCenter scales the image to fit inside the view while keeping its aspect ratio.
            // With enableCorder, RoundedCorners then rounds the fitted bitmap with a 10-pixel
            // radius, because transforms are applied in the order given.
            val requestOptions: RequestOptions = when {
                enableCorder ->
                    RequestOptions().transforms(FitCenter(), RoundedCorners(10))
                else -> RequestOptions().transforms(FitCenter())
            }
            Glide.with(context)
                .load(path)
                .apply(requestOptions)
                .into(imageView)
        }
    }

    fun showImageFromPathCenterCrop(imageView: ImageView, path: String?, enableCorder: Boolean = false) {
        if (contextIsAvailable(context)) {
            // CenterCrop fills the whole view and cuts off the overflow, so here the rounded
            // corners fall on the view's own edges.
            val requestOptions: RequestOptions = when {
                enableCorder ->
                    RequestOptions().transforms(CenterCrop(), RoundedCorners(10))
                else -> RequestOptions().transforms(CenterCrop())
            }

            Glide.with(context)
                .load(path)
                .apply(requestOptions)
                .into(imageView)
        }

    }

    /**
     * The parameter shadows the class property, but every caller here passes that property. An
     * Application context is always reported as available. On API 17 and above, an Activity (a
     * FragmentActivity included) is available only while it is not destroyed. Any other kind of
     * context, and every context below API 17, is reported as available.
     */
    fun contextIsAvailable(context: Context): Boolean {
        if (context !is Application && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context is FragmentActivity) {
                return !context.isDestroyed
            }
            if (context is Activity) {
                return !context.isDestroyed
            }
        }
        return true

    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        ).apply {
            mCurrentPhotoPath = absolutePath
        }
    }

    /**
     * Each pass removes one literal character. For example, "123.456.789-09" becomes
     * "12345678909", and "(11) 9999-0000" becomes "11 99990000", because spaces are kept.
     */
    fun unmaskString(s: String): String {
        return s
            .replace("[.]".toRegex(), "")
            .replace("[-]".toRegex(), "")
            .replace("[/]".toRegex(), "")
            .replace("[(]".toRegex(), "")
            .replace("[)]".toRegex(), "")
    }

    /**
     * Asks for a 375x120 static map centred on the coordinates at zoom 15, and shows it
     * fit-centred without rounded corners.
     */
    fun showMapsImage(latitude: Double, longitude: Double, imageView: ImageView) {
        showImageFromPath(
            imageView,
            "https://maps.googleapis.com/maps/api/staticmap?" +
                    "center=$latitude,$longitude&" +
                    "size=375x120&" +
                    "zoom=15&" +
                    "key=YOUR_GOOGLE_MAPS_API_KEY", false
        )
    }

    /**
     * Only installs a layout animation on the panel. It plays when the panel next lays out its
     * children, not when this method is called.
     */
    fun setLayoutAnim_slideDown(panel: ViewGroup) {
        val animationSet = AnimationSet(true)

        // Y goes from -1 to 0 of each child's own height, so a child starts one full height above
        // its place and slides down into it; X does not move.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )

        animation.duration = 2000
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })


        animationSet.addAnimation(animation)
        // A delay of 0.25 means each child starts a quarter of the 2000 ms duration (500 ms) after
        // the previous one.
        val controller = LayoutAnimationController(animationSet, 0.25f)
        panel.layoutAnimation = controller
    }

    /**
     * Uses the spherical law of cosines to get the central angle between the two points. For
     * example, (0,0) to (0,1) gives an angle of 1 degree, and 1 × 60 × 1.1515 × 1.609344 ≈ 111.19
     * km.
     */
    fun calcularDistanciaEntreDuasCoordenadas(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        var distance = Math.acos(
            Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) +
                    Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(lon1 - lon2))
        .coerceIn(-1.0, 1.0))
        // acos returns radians. The angle is turned into degrees because the conversion below
        // works per degree of arc.
        distance = rad2deg(distance)
        // degrees -> nautical miles -> statute miles -> kilometres
        distance = distance * 60 * 1.1515 * 1.609344
        return distance
    }

    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    private fun rad2deg(rad: Double): Double {
        return rad * 180 / Math.PI
    }

}
