/*
 * Runs the promotional voucher screen: it fetches vouchers through ApiClient, maps each one into a
 * PromotionalVoucherViewModel and hands the result to the view. It keeps two lists. The full
 * vouchers list holds everything, and filteredVouchers is the list the view shows, holding either
 * every voucher or only the redeemed ones depending on isFiltered. Redeeming sends the voucher id
 * and, on success, marks the matching entry in vouchers and refreshes the redeemed count. Each
 * request switches the view's progress on and switches it off again on both the success and error
 * paths.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.presenter

import android.content.Context
import android.view.View

import com.android.volley.Response
import com.android.volley.VolleyError

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.SelecionarCupomPromocionalRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterListaCuponsPromocionaisResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.contract.PromotionalVoucherContract
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.model.PromotionalVoucherViewModel

class PromotionalVoucherPresenter(val context: Context,
                                  override var view: PromotionalVoucherContract.ContractView?,
                                  private val apiClient: ApiClient
) : PromotionalVoucherContract.ContractPresenter<PromotionalVoucherContract.ContractView> {

    /**
     * When true, filteredVouchers holds only redeemed vouchers; onFilterTap flips it.
     */
    var isFiltered: Boolean = false
    /**
     * One list instance that is cleared and refilled in place, then passed to the view, so the
     * view receives the same object on every update.
     */
    var filteredVouchers: ArrayList<PromotionalVoucherViewModel> = ArrayList()
    var vouchers: ArrayList<PromotionalVoucherViewModel> = ArrayList()

    override fun getVouchers() {

        view?.showProgress(true)

        val list = ArrayList<PromotionalVoucherViewModel>()

        apiClient.obterListaCuponsPromocionais(object : Response.Listener<ObterListaCuponsPromocionaisResponse> {

            override fun onResponse(response: ObterListaCuponsPromocionaisResponse) {

                if (response.sucesso) {

                    response.cuponsPromocionais?.forEach {

                        list.add(PromotionalVoucherViewModel(
                                it.cupomId,
                                it.titulo!!,
                                it.valor!!.toString(),
                                it.descricao!!,
                                it.imagem!!,
                                it.clicado,
                                it.codigo!!)
                        )
                    }

                    // Replaces the full list with this fetch; redeemCount and onFilterTap read
                    // from it.
                    vouchers = list

                    // Rebuilds the displayed list from the new fetch, keeping the active filter.
                    filteredVouchers.clear()
                    if (isFiltered)
                        list.filterTo(filteredVouchers) { it.isRedeemed }
                    else
                        filteredVouchers.addAll(list)

                    view?.updateVouchers(filteredVouchers)

                    // The count comes from all vouchers, not from the filtered list.
                    view?.updateRedeemedVoucherCount(redeemCount().toString())
                }
                else
                    view?.showSenakBarTop(response.mensagem!!, false)

                view?.showProgress(false)
            }

        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError) {

                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
            }

        })
    }

    override fun redeemVoucher(containerView: View, voucher: PromotionalVoucherViewModel) {

        view?.showProgress(true)

        // Only the id is sent, and local state changes only after a successful response.
        apiClient.selecionarCupomPromocional(SelecionarCupomPromocionalRequest(voucher.id!!), object : Response.Listener<BaseResponse> {

            override fun onResponse(response: BaseResponse) {

                if (response.sucesso) {

                    // Matches entries by id rather than by object identity, so marking works even
                    // if voucher is a different instance.
                    vouchers.forEach {

                        if (voucher.id == it.id)
                            it.isRedeemed = true
                    }

                    view?.updateVoucherRedeemed(containerView, voucher)

                    view?.updateRedeemedVoucherCount(redeemCount().toString())
                }
                else
                    view?.showSenakBarTop(response.mensagem!!, false)

                view?.showProgress(false)
            }

        }, object : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError) {

                view?.showProgress(false)
                view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
            }

        })
    }

    /**
     * Counts redeemed entries in the full list, whatever the filter shows: 5 vouchers with 2
     * redeemed gives 2.
     */
    private fun redeemCount(): Int {

        var counter = 0
        vouchers.forEach {
            if (it.isRedeemed)
                counter++
        }

        return counter
    }

    /**
     * Chooses from the old value of isFiltered before flipping it. With 5 vouchers, 2 redeemed and
     * isFiltered false, a tap shows 2 and sets it true, and the next tap shows all 5.
     */
    override fun onFilterTap() {

        filteredVouchers.clear()

        if (isFiltered)
            filteredVouchers.addAll(vouchers)
        else {
            vouchers.forEach {
                if (it.isRedeemed)
                    filteredVouchers.add(it)
            }
        }

        isFiltered = !isFiltered

        view?.updateVouchers(filteredVouchers)

        // The toolbar follows the flag's new value.
        view?.changeToolbar(isFiltered)
    }

}
