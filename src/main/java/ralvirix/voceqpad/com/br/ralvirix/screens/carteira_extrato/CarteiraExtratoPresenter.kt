/*
 * Fetches the statement through ApiClient, keeps the active wallet's point entries and balance,
 * and tells the view to refresh, which then reads them through the getters. Progress is shown
 * before the request and hidden on both success and error.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.carteira_extrato

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.PontosCarteira
import ralvirix.voceqpad.com.br.ralvirix.data.model.StatusCarteiraEnum
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient

class CarteiraExtratoPresenter(
    var context: Context?,
    override var view: CarteiraExtratoContract.UserView?,
    private val apiClient: ApiClient
) : CarteiraExtratoContract.UserActionsListener<CarteiraExtratoContract.UserView> {

    private var saldo:Double  = 0.0
    private lateinit var pontos:List<PontosCarteira>

    override fun onDestroy() {
        super.onDestroy()
    }



    override fun loadExtrato() {
        view?.showProgress(true)
        apiClient.loadExtrato({ response ->

            view?.showProgress(false)
            // A null response or a null sucesso counts as failure and leads to the error toast.
            if(response != null && response.sucesso == true){
                // Only the first active wallet is shown
                val contaAtiva = response.carteiras?.filter { e -> e.statusCarteiraId == StatusCarteiraEnum.Ativo.value }
                pontos = contaAtiva?.firstOrNull()?.pontuacoes ?: listOf()
                saldo = contaAtiva?.firstOrNull()?.saldo ?: 0.0
                view?.showExtrato()
                view?.showSaldo()
            }else{
                view?.showToast("Erro ao obter os dados")
            }

        }, { error ->
            view?.showProgress(false)
        })
    }

    override fun getPontosCarteira(): List<PontosCarteira> {
        return pontos
    }

    override fun getSaldo(): Double {
        return saldo
    }


}
