/*
 * Shows a colored status banner inflated from custom_snack_bar, taking its background, title,
 * optional subtitle and icon from the StatusEstabelecimentoView passed to show. show makes the
 * banner visible and installs a default icon action that dismisses it unless another listener was
 * set. It can also start a three-second timer that dismisses the banner, and can resize a
 * CollapsingToolbarLayout alongside it. dismiss resizes that toolbar, if one is given, and hides
 * the banner.
 */
package ralvirix.voceqpad.com.br.ralvirix.views

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.CollapsingToolbarLayout
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.AnimationsCustomUtil
import ralvirix.voceqpad.com.br.ralvirix.views.struct.StatusEstabelecimentoView

class CustomSnackBar : RelativeLayout {

    interface IconClickListener {
        fun click(view: CustomSnackBar)
    }

    private var iconClickListener: IconClickListener? = null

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
            .inflate(R.layout.custom_snack_bar, this)
    }

    /**
     * setTimer defaults to true, so callers pass false to keep the banner up until dismiss is
     * called; a null heightOriginal is treated as 0.
     */
    fun show(statusSnackBar: StatusEstabelecimentoView, setTimer: Boolean? = true, collapsingToolbarLayout: CollapsingToolbarLayout? = null, heightOriginal: Int? = 0) {
        this.visibility = View.VISIBLE
        inicializaClickListener()

        this.setBackgroundColor(ContextCompat.getColor(this.context, statusSnackBar.corFundo))
        this.findViewById<TextView>(R.id.txt_titulo).text = resources.getString(statusSnackBar.titulo)
        // A null subTitulo hides the subtitle; a non-null subTitulo sets its text and makes it
        // visible again.
        if (statusSnackBar.subTitulo == null) {
            this.findViewById<TextView>(R.id.txt_subtitulo).visibility = View.GONE
        } else {
            this.findViewById<TextView>(R.id.txt_subtitulo).text = resources.getString(statusSnackBar.subTitulo)
            this.findViewById<TextView>(R.id.txt_subtitulo).visibility = View.VISIBLE
        }
        (this.findViewById<ImageView>(R.id.img_icone)).let {
            it.setImageResource(statusSnackBar.icone)
            it.setOnClickListener {
                this.iconClickListener?.click(this)
            }
        }

        if (setTimer == true){
            startTimer()
        }

        collapsingToolbarLayout?.let {
            calculateViewHeight(true, it, heightOriginal ?: 0)
        }
    }

    fun dismiss(collapsingToolbarLayout: CollapsingToolbarLayout? = null, heightOriginal: Int? = 0) {

        collapsingToolbarLayout?.let {
            calculateViewHeight(false, it, heightOriginal ?: 0)
        }

        this.visibility = View.GONE
    }

    private fun startTimer() {
        // Counts down 3000 ms in 1000 ms ticks with no per-tick work. On finish it calls dismiss
        // with no toolbar, so a toolbar resized by show is not resized back by the timer.
        object : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                dismiss()
            }
        }.start()
    }

    private fun inicializaClickListener() {
        // Keeps any listener already set through setIconListener and fills in the dismissing
        // default only when none exists, so the default stays in place for later show calls.
        this.iconClickListener = iconClickListener ?: object : IconClickListener {
            override fun click(view: CustomSnackBar) {
                dismiss()
            }
        }
    }

    fun setIconListener(clickListener: IconClickListener) {
        this.iconClickListener = clickListener
    }

    /**
     * Showing passes heightOriginal unchanged and restores full opacity, while hiding passes 100
     * less, e.g. heightOriginal 500 gives 500 on show and 400 on dismiss.
     */
    private fun calculateViewHeight(showError: Boolean, view: CollapsingToolbarLayout, heightOriginal: Int) {
        if (showError) {
            this.alpha = 1F
            AnimationsCustomUtil.custonExpand(view, heightOriginal)
        } else {
            AnimationsCustomUtil.custonExpand(view, heightOriginal - 100)
        }
    }

}
