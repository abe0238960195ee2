/*
 * Submits a phone number through ApiClient and turns the reply into view calls. A locally stored
 * WhatsApp setting is passed to the API call and also chooses which verification screen opens on
 * success. In both the success and failure paths, progress is hidden before any other callback.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone

import android.content.Context

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.EnviarTelefoneRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class NumeroTelefonePresenter (
    var context: Context?,
    view: NumeroTelefoneContract.UserView?,
    private val apiClient: ApiClient
) : NumeroTelefoneContract.UserActionsListener<NumeroTelefoneContract.UserView> {


    override var view: NumeroTelefoneContract.UserView? = view


    override fun enviarTelefone(numero: String) {
        val whats = SharedLocalBD.getConfiguracaoWhatsApp(context)
        view?.showProgress(true)
        apiClient.enviarTelefone(whats, EnviarTelefoneRequest(numero), {
            view?.showProgress(false)
            if(it.sucesso){
                if(whats){
                    view?.showVerificarCodigoWhats()
                }else{
                    view?.showVerificarCodigo()
                }
            }else{
                var mensagem = ""
                // A null or empty server message falls back to a generic retry text.
                if(it.mensagem!=null && it.mensagem!!!=""){
                    mensagem = it.mensagem!!
                }else{
                    mensagem = "Ocorreu um erro.Por favor, tente novamente."
                }

                view?.showSenakBarTop(mensagem,false)
            }
        }, {
            // The failure path always shows the same fixed error text.
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro",false)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
