/*
 * Shows the failure receipt for a rejected order: it reads a PedidoResponse from its argument
 * bundle, picks an animation and headline from the response's failure type, and fills in the
 * store's name, logo and payment error text. newInstance stores the response under
 * ComprovanteActivity.PEDIDO_RESPONSE, and onAttach reads it back and also requires the host to
 * implement TentarNovamentePedido. Because onAttach runs before onViewCreated, both fields are set
 * by the time initViews and then loadDados fill the inflated layout. The retry and exit buttons
 * hand control back to the host activity.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.TipoFalhaPedidoEnum
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.screens.comprovantes.contrato.TentarNovamentePedido
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class ComprovanteNegadoFragment : Fragment() {

    /**
     * Set once in onAttach from the argument bundle. It is null when newInstance was given null,
     * and then the safe calls below yield null and the erroPagamento block is skipped.
     */
    private var pedidoResponde: PedidoResponse? = null
    /**
     * Host activity, cast in onAttach; the retry button forwards to it.
     */
    private var listern: TentarNovamentePedido? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_comprovante_negado, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers dereference view!!, which is non-null here because onCreateView has already
        // returned the layout.
        initViews()
        loadDados()
    }

    private fun loadDados() {
        // A missing response or estabelecimento passes null, which TextView shows as empty text.
        view!!.findViewById<TextView>(R.id.text_nome_estabelecimento).text =
            pedidoResponde?.estabelecimento?.nome

        // activity!! throws if the fragment has no activity; during onViewCreated the fragment is
        // attached.
        val ui = UIUtil(this.activity!!)

        ui.showImageFromPath(
            view!!.findViewById(R.id.iv_icone_estabelecimento),
            pedidoResponde?.estabelecimento?.urlLogo
        )
    }

    /**
     * Maps tipoFalhaPedido to an animation and a headline through a cascade of when checks. Each
     * check compares it against one TipoFalhaPedidoEnum value and sets result, and the first group
     * that matches decides the screen, so groups are tried in the order written. Example:
     * pagamentoTicket fails the first four groups and lands in the card-refused group, which shows
     * cartao_negado with "TRANSAÇÃO NEGADA PELO CARTÃO". After that the method wires both buttons
     * and the payment error text.
     */
    private fun initViews() {
        val tipoFalhaPedidoEnum = pedidoResponde?.tipoFalhaPedido

        // The first group is built over three checks: nenhum or adicionarPedidoJones here, then
        // ativarPedidoJones, then erroGenerico. Once any of them matches, result stays true.
        var result = when (tipoFalhaPedidoEnum) {
            (TipoFalhaPedidoEnum.nenhum.value), (TipoFalhaPedidoEnum.adicionarPedidoJones.value) -> true
            else -> false
        }

        if (!result) {
            result = when (tipoFalhaPedidoEnum) {
                (TipoFalhaPedidoEnum.ativarPedidoJones.value) -> true
                else -> false
            }
        }

        if (!result) {
            result = when (tipoFalhaPedidoEnum) {
                (TipoFalhaPedidoEnum.erroGenerico.value) -> true
                else -> false
            }
        }

        // Every value in the first group gets the order animation and the send-failure title.
        if (result) {
            var lottieAnimationView = view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
            initLoading(lottieAnimationView, R.raw.order)
            view!!.findViewById<TextView>(R.id.tx_title).text = "FALHA NO ENVIO DO PEDIDO"

        } else {

            // Only valorIncorretoProdutosJones reaches the price-mismatch title, and it keeps the
            // order animation.
            result = when (tipoFalhaPedidoEnum) {
                (TipoFalhaPedidoEnum.valorIncorretoProdutosJones.value) -> true
                else -> false
            }

            if (result) {
                var lottieAnimationView = view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
                initLoading(lottieAnimationView, R.raw.order)
                view!!.findViewById<TextView>(R.id.tx_title).text = "DIVERGÊNCIA DE PREÇOS COM A LOJA"

            } else {

                result = when (tipoFalhaPedidoEnum) {
                    (TipoFalhaPedidoEnum.valorIncorretoProdutosJones.value) -> true
                    else -> false
                }

                if (!result) {
                    result = when (tipoFalhaPedidoEnum) {
                        (TipoFalhaPedidoEnum.pagamentoAcimaValorMaximo.value) -> true
                        else -> false
                    }
                }

                // Reached for pagamentoAcimaValorMaximo. It is the only group that uses the
                // blacklist animation.
                if (result) {
                    var lottieAnimationView = view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
                    initLoading(lottieAnimationView, R.raw.blacklist)
                    view!!.findViewById<TextView>(R.id.tx_title).text = "TRANSAÇÃO NEGADA POR PROTOCOLO DE SEGURANÇA"

                } else {

                    // The payment-not-completed group covers a delivery-in-person or general
                    // payment type not found, a card not found, and the VoceQPad, bank transfer
                    // and in-person payment kinds.
                    result = when (tipoFalhaPedidoEnum) {
                        (TipoFalhaPedidoEnum.tipoPagamentoDeliveryPresencialNaoEncontrado.value) -> true
                        else -> false
                    }

                    if (!result) {
                        result = when (tipoFalhaPedidoEnum) {
                            (TipoFalhaPedidoEnum.tipoPagamentoNaoEncontrado.value) -> true
                            else -> false
                        }
                    }

                    if (!result) {
                        result = when (tipoFalhaPedidoEnum) {
                            (TipoFalhaPedidoEnum.cartaoNaoEncontrado.value) -> true
                            else -> false
                        }
                    }

                    if (!result) {
                        result = when (tipoFalhaPedidoEnum) {
                            (TipoFalhaPedidoEnum.pagamentoVoceQPad.value) -> true
                            else -> false
                        }
                    }

                    if (!result) {
                        result = when (tipoFalhaPedidoEnum) {
                            (TipoFalhaPedidoEnum.pagamentoTransferenciaBancaria.value) -> true
                            else -> false
                        }
                    }

                    if (!result) {
                        result = when (tipoFalhaPedidoEnum) {
                            (TipoFalhaPedidoEnum.pagamentoPresencial.value) -> true
                            else -> false
                        }
                    }

                    if (result) {
                        var lottieAnimationView = view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
                        initLoading(lottieAnimationView, R.raw.cartao_negado)
                        view!!.findViewById<TextView>(R.id.tx_title).text = "NÃO CONSEGUIMOS EFETUAR SEU PAGAMENTO"

                    } else {

                        // The store-does-not-accept group covers the four
                        // estabelecimentoNaoIntegra values: credit card, Ticket, Alelo and Visa
                        // Checkout.
                        result = when (tipoFalhaPedidoEnum) {
                            (TipoFalhaPedidoEnum.estabelecimentoNaoIntegraCartaoCredito.value) -> true
                            else -> false
                        }

                        if (!result) {
                            result = when (tipoFalhaPedidoEnum) {
                                (TipoFalhaPedidoEnum.estabelecimentoNaoIntegraTicket.value) -> true
                                else -> false
                            }
                        }

                        if (!result) {
                            result = when (tipoFalhaPedidoEnum) {
                                (TipoFalhaPedidoEnum.estabelecimentoNaoIntegraAlelo.value) -> true
                                else -> false
                            }
                        }

                        if (!result) {
                            result = when (tipoFalhaPedidoEnum) {
                                (TipoFalhaPedidoEnum.estabelecimentoNaoIntegraVisaCheckout.value) -> true
                                else -> false
                            }
                        }

                        if (result) {
                            var lottieAnimationView =
                                view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
                            initLoading(lottieAnimationView, R.raw.cartao_negado)
                            view!!.findViewById<TextView>(R.id.tx_title).text =
                                "FORMA DE PAGAMENTO NÃO ACEITA NA LOJA"

                        } else {

                            // The card-refused group covers pagamentoAlelo, pagamentoTicket,
                            // pagamentoMundiPagg and pagamentoSoftwareExpress.
                            result = when (tipoFalhaPedidoEnum) {
                                (TipoFalhaPedidoEnum.pagamentoAlelo.value) -> true
                                else -> false
                            }

                            if (!result) {
                                result = when (tipoFalhaPedidoEnum) {
                                    (TipoFalhaPedidoEnum.pagamentoTicket.value) -> true
                                    else -> false
                                }
                            }

                            if (!result) {
                                result = when (tipoFalhaPedidoEnum) {
                                    (TipoFalhaPedidoEnum.pagamentoMundiPagg.value) -> true
                                    else -> false
                                }
                            }

                            if (!result) {
                                result = when (tipoFalhaPedidoEnum) {
                                    (TipoFalhaPedidoEnum.pagamentoSoftwareExpress.value) -> true
                                    else -> false
                                }
                            }

                            if (result) {
                                var lottieAnimationView =
                                    view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
                                initLoading(lottieAnimationView, R.raw.cartao_negado)
                                view!!.findViewById<TextView>(R.id.tx_title).text =
                                    "TRANSAÇÃO NEGADA PELO CARTÃO"

                            } else {
                                // Fallback for any value that no group above matched. It uses the
                                // same animation and title as the payment-not-completed group.
                                var lottieAnimationView =
                                    view!!.findViewById<LottieAnimationView>(R.id.animation_view_icon)
                                initLoading(lottieAnimationView, R.raw.cartao_negado)
                                view!!.findViewById<TextView>(R.id.tx_title).text =
                                    "NÃO CONSEGUIMOS EFETUAR SEU PAGAMENTO"
                            }

                        }

                    }

                }

            }

        }

        // Retry logic lives entirely in the host; onAttach already guarantees that listern is set.
        view!!.findViewById<TextView>(R.id.textview_tentar_novamente).setOnClickListener {
            listern?.tentarNovamente()
        }

        view!!.findViewById<ImageView>(R.id.imageview_bt_sair).setOnClickListener {
            // Exit goes through the activity's back handling rather than removing this fragment
            // directly.
            this.activity?.onBackPressed()
        }

        // A null mensagem clears tx_motivo; the guidance text below may still fill it.
        // When erroPagamento is null, tx_motivo keeps its layout text.
        if (pedidoResponde?.erroPagamento != null) {
            pedidoResponde?.erroPagamento?.mensagem
            view!!.findViewById<TextView>(R.id.tx_motivo).text =
                pedidoResponde?.erroPagamento!!.mensagem

            // The guidance text, when present, replaces the message
            if (!pedidoResponde?.erroPagamento!!.orientacao.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.tx_motivo).text =
                    pedidoResponde?.erroPagamento!!.orientacao!!
            }
        }

    }

    /**
     * Shows lottienView and plays the given raw animation resource in a loop, because the end
     * listener restarts playback each time it finishes. Earlier listeners are removed first, so
     * repeated calls on the same view do not stack several restart listeners.
     */
    fun initLoading(lottienView: LottieAnimationView, animation: Int) {
        // Alpha and visibility are reset so the view appears even if the layout starts it hidden
        // or transparent.
        lottienView.alpha = 1f
        lottienView.visibility = View.VISIBLE

        lottienView.removeAllAnimatorListeners()
        lottienView.setAnimation(animation)
        lottienView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                Log.i("LOG", "onAnimationRepeat")
            }

            override fun onAnimationEnd(animation: Animator) {
                lottienView.playAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        lottienView.playAnimation()
    }

    /**
     * Runs before onCreateView, so both fields are ready for initViews. arguments!! throws if the
     * fragment has no arguments bundle, and a host that does not implement TentarNovamentePedido
     * gets a ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The nullable cast accepts a null entry, matching newInstance's nullable parameter.
        pedidoResponde = this.arguments!!.getSerializable(ComprovanteActivity.PEDIDO_RESPONSE) as PedidoResponse?

        if (context is TentarNovamentePedido) {
            listern = context
        } else {
            throw(ClassCastException())
        }
    }

    companion object {

        /**
         * Stores the response in the arguments bundle, which the framework restores when it
         * recreates the fragment; a constructor parameter would be lost then.
         */
        fun newInstance(pedidoResponde: PedidoResponse?): ComprovanteNegadoFragment {
            val args = Bundle()
            args.putSerializable(ComprovanteActivity.PEDIDO_RESPONSE, pedidoResponde)
            val fragment = ComprovanteNegadoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
