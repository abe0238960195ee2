/*
 * Builds the delivery home screen. It places a pickup card and a delivery card into two slots,
 * choosing the card variant by comparing AppEnum values with a fixed id, and wires each of the six
 * tiles to a method of the hosting HomeDeliveryActivity. Four Lottie icons play one after another
 * in a loop. Each view's end listener starts the next icon, chosen by the shared numberPlaying
 * counter. onResume sets up the animations and starts the loop, and onStop detaches the listeners
 * and resets the counter, so the loop only runs between onResume and onStop.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.fragments

import android.animation.Animator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.AppEnum
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity

class PimpollinaFragment : Fragment() {

    /**
     * Index of the icon that the next animation end will start: 0 is cupons, 1 is fale_conosco, 2
     * is notificacoes, and anything else is pedidos. All four listeners share it, so an end on any
     * view advances it.
     */
    private var numberPlaying = 0

    companion object {
        const val ARGUMENT_ESTABELECIMENTO = "CATEGORIAS"

        /**
         * Returns a fragment with no arguments set.
         */
        fun newInstance() =
            PimpollinaFragment().apply { }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_pimpollina, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These calls run here rather than in onCreateView because they look views up through
        // requireView(), which only returns a view after onCreateView has returned.
        initView()
        initActions()
    }

    override fun onStop() {
        super.onStop()
        // Detaching the listeners stops the loop. Without it, an animation ending after this point
        // would keep starting others and calling requireView(), which throws IllegalStateException
        // once the view is gone.
        requireView().findViewById<LottieAnimationView>(R.id.animation_view_cupons).removeAllAnimatorListeners()
        requireView().findViewById<LottieAnimationView>(R.id.animation_view_fale_conosco).removeAllAnimatorListeners()
        requireView().findViewById<LottieAnimationView>(R.id.animation_view_notificacoes).removeAllAnimatorListeners()
        requireView().findViewById<LottieAnimationView>(R.id.animation_view_pedidos).removeAllAnimatorListeners()
        // The next onResume then begins the cycle at index 0, the same way the first one did.
        numberPlaying = 0
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so animations and listeners are rebuilt each time the fragment
        // comes back from the stopped state.
        initLotties()
    }

    fun initView() {
        // The tile whose ids say fale_conosco is relabeled here, and initActions makes it open
        // fidelidade().
        requireView().findViewById<TextView>(R.id.text_fale_conosco).setText("Fidelidade")
        // The cards are inflated with a null parent, so each card root's own layout params are
        // dropped and addView gives it the slot's default params.
        val cardViewBalcao = layoutInflater.inflate(R.layout.card_balcao, null)
        val cardViewDelivery = layoutInflater.inflate(R.layout.card_delivery, null)
        val cardViewBalcaoInvertido = layoutInflater.inflate(R.layout.card_balcao_invertido, null)
        val cardViewDeliveryInvertido = layoutInflater.inflate(R.layout.card_delivery_invertido, null)
        val cardViewBalcaoSemImagem = layoutInflater.inflate(R.layout.card_balcao_sem_imagem, null)
        val cardViewDeliverySemImagem = layoutInflater.inflate(R.layout.card_delivery_sem_imagem, null)
        layoutInflater.inflate(R.layout.card_kilo, null)
        // "131" is the app id of this build, matched against the known apps
        if (AppEnum.ComerBem.value.toString() == "131") {
            // The branch decides which slot holds which card: here delivery goes to card1 and
            // pickup to card2, while the final else branch swaps them.
            requireView().findViewById<RelativeLayout>(R.id.card1).addView(cardViewDelivery)
            requireView().findViewById<RelativeLayout>(R.id.card2).addView(cardViewBalcao)
            setTextBalcao()
        } else if (AppEnum.FestivalSopas.value.toString() == "131" ||
            AppEnum.NewsLanchonete.value.toString() == "131") {
            // The inverted variants use their own text ids, so they need setTextBalcaoInvertido
            // instead of setTextBalcao.
            requireView().findViewById<RelativeLayout>(R.id.card1).addView(cardViewDeliveryInvertido)
            requireView().findViewById<RelativeLayout>(R.id.card2).addView(cardViewBalcaoInvertido)
            setTextBalcaoInvertido()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.card2).addView(cardViewDelivery)
            requireView().findViewById<RelativeLayout>(R.id.card1).addView(cardViewBalcao)
            setTextBalcao()
        }
        // This check is separate from the chain above, so when it matches, the no-image cards are
        // added to the slots after whichever cards that chain already added.
        if (AppEnum.Joyjuice.value.toString() == "131") {
            requireView().findViewById<RelativeLayout>(R.id.card1).addView(cardViewDeliverySemImagem)
            requireView().findViewById<RelativeLayout>(R.id.card2).addView(cardViewBalcaoSemImagem)
            setTextBalcaoSemImagem()
        }
    }

    private fun setTextBalcao() {
        // An empty second-line string selects the one-line layout. With an empty second line, the
        // two-line group is hidden and text_retirar0 shows the first line alone. With any other
        // text, both lines fill the group and text_retirar0 is hidden.
        if (getString(R.string.home_retirar_loja_segunda_linha).isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linear_textos_retirar).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_retirar0).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_retirar0).setText(getString(R.string.home_retirar_loja))
        } else {
            requireView().findViewById<LinearLayout>(R.id.linear_textos_retirar).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_retirar0).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_retirar1).setText(getString(R.string.home_retirar_loja))
            requireView().findViewById<TextView>(R.id.text_retirar2).setText(getString(R.string.home_retirar_loja_segunda_linha))
        }
    }

    private fun setTextBalcaoInvertido() {
        // Makes the same one-line or two-line choice as setTextBalcao, on the inverted card's ids.
        if (getString(R.string.home_retirar_loja_segunda_linha).isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linear_textos_retirar_invertido).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_retirar_invertido0).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_retirar_invertido0).setText(getString(R.string.home_retirar_loja))
        } else {
            requireView().findViewById<LinearLayout>(R.id.linear_textos_retirar_invertido).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_retirar_invertido0).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_retirar_invertido1).setText(getString(R.string.home_retirar_loja))
            requireView().findViewById<TextView>(R.id.text_retirar_invertido2).setText(getString(R.string.home_retirar_loja_segunda_linha))
        }
    }

    private fun setTextBalcaoSemImagem() {
        // Makes the same one-line or two-line choice as setTextBalcao, on the no-image card's ids.
        if (getString(R.string.home_retirar_loja_segunda_linha).isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linear_textos_retirar_sem_imagem).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_retirar_sem_imagem0).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_retirar_sem_imagem0).setText(getString(R.string.home_retirar_loja))
        } else {
            requireView().findViewById<LinearLayout>(R.id.linear_textos_retirar_sem_imagem).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_retirar_sem_imagem0).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_retirar_sem_imagem1).setText(getString(R.string.home_retirar_loja))
            requireView().findViewById<TextView>(R.id.text_retirar_sem_imagem2).setText(getString(R.string.home_retirar_loja_segunda_linha))
        }
    }

    fun initActions() {
        // The no-image cards have their own clickable ids, so for Joyjuice the listener goes on
        // the no-image view. The same check repeats below for the delivery tile.
        if (AppEnum.Joyjuice.value.toString() == "131") {
            // Every click casts activity to HomeDeliveryActivity, so hosting this fragment in any
            // other activity makes a tap throw ClassCastException.
            requireView().findViewById<RelativeLayout>(R.id.view_retirar_loja_sem_imagem).setOnClickListener {
                (activity as HomeDeliveryActivity).retirarNaLoja()
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.view_retirar_loja).setOnClickListener {
                (activity as HomeDeliveryActivity).retirarNaLoja()
            }
        }
        if (AppEnum.Joyjuice.value.toString() == "131") {
            requireView().findViewById<RelativeLayout>(R.id.view_pedir_delivery_sem_imagem).setOnClickListener {
                (activity as HomeDeliveryActivity).pedirDelivery()
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.view_pedir_delivery).setOnClickListener {
                (activity as HomeDeliveryActivity).pedirDelivery()
            }
        }
        // The remaining four tiles are wired the same way for every app.
        requireView().findViewById<LinearLayout>(R.id.view_cupons).setOnClickListener {
            (activity as HomeDeliveryActivity).cupons()
        }
        requireView().findViewById<LinearLayout>(R.id.view_fale_conosco).setOnClickListener {
            (activity as HomeDeliveryActivity).fidelidade()
        }
        requireView().findViewById<LinearLayout>(R.id.view_notificacoes).setOnClickListener {
            (activity as HomeDeliveryActivity).notificacoes()
        }
        requireView().findViewById<LinearLayout>(R.id.view_pedidos).setOnClickListener {
            (activity as HomeDeliveryActivity).meusPedidos()
        }
    }

    private fun initLotties() {
        // Only cupons is started here; the other three just get an animation and a listener and
        // wait for the loop. For example, when cupons ends with numberPlaying at 0, playLottie(0)
        // plays cupons a second time and the counter becomes 1. After that the order is
        // fale_conosco, notificacoes, pedidos, then cupons again.
        initLoading(requireView().findViewById(R.id.animation_view_cupons))
        requireView().findViewById<LottieAnimationView>(R.id.animation_view_cupons).setAnimation(R.raw.meuscupons)
        requireView().findViewById<LottieAnimationView>(R.id.animation_view_cupons).playAnimation()

        requireView().findViewById<LottieAnimationView>(R.id.animation_view_fale_conosco).setAnimation(R.raw.fidelidade)
        initLoading(requireView().findViewById(R.id.animation_view_fale_conosco))

        requireView().findViewById<LottieAnimationView>(R.id.animation_view_notificacoes).setAnimation(R.raw.notificacoes)
        initLoading(requireView().findViewById(R.id.animation_view_notificacoes))

        requireView().findViewById<LottieAnimationView>(R.id.animation_view_pedidos).setAnimation(R.raw.meus_pedidos)
        initLoading(requireView().findViewById(R.id.animation_view_pedidos))
    }

    /**
     * Makes the view fully opaque and visible and leaves it exactly one end listener. Clearing
     * earlier listeners keeps repeated setups from stacking listeners, which would advance the
     * counter several times per end.
     */
    fun initLoading(lottienView: LottieAnimationView) {
        lottienView.apply {
            this.alpha = 1.0f
            this.visibility = View.VISIBLE
            removeAllAnimatorListeners()
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                    Log.i("LOG", "onAnimationRepeat")
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Plays the view at the current index, then advances the index and wraps 4
                    // back to 0. For example, an end with numberPlaying at 3 plays pedidos and
                    // leaves the counter at 0, so the next end plays cupons.
                    playLottie(numberPlaying)
                    numberPlaying++
                    if (numberPlaying == 4) numberPlaying = 0
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }

    private fun playLottie(number: Int) {
        // Any number other than 0, 1 or 2 falls into else and plays pedidos.
        when (number) {
            0 -> {
                requireView().findViewById<LottieAnimationView>(R.id.animation_view_cupons).playAnimation()
            }
            1 -> {
                requireView().findViewById<LottieAnimationView>(R.id.animation_view_fale_conosco).playAnimation()
            }
            2 -> {
                requireView().findViewById<LottieAnimationView>(R.id.animation_view_notificacoes).playAnimation()
            }
            else -> {
                requireView().findViewById<LottieAnimationView>(R.id.animation_view_pedidos).playAnimation()
            }
        }
    }
}
