/*
 * Sends the birth date and CPF to the server and relays the outcome to the view. Progress is shown
 * before the call and hidden in both the response and the error callbacks. On a successful
 * response the locally stored user is read, given the same CPF and date, saved back, and the view
 * is told to continue. An unsuccessful response or a Volley error reaches the view as a failure
 * message.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.cadastro.CompletarCadastro

import android.content.Context
import com.android.volley.VolleyError
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper

class CompletarCadastroPresenter(var context: Context?, override var view: CompletarCadastroContract.UserView?, private val apiClient: ApiClient) : CompletarCadastroContract.UserActionsListener<CompletarCadastroContract.UserView> {


    private var usuario: CadastroUsuarioRequest? = null


    override fun onDestroy() {
        super.onDestroy()

    }

    override fun completarCadastro(dataNascimento: String, cpf: String) {
        view?.showProgress(true)
        usuario = CadastroUsuarioRequest()
        usuario?.cpf = cpf
        usuario?.dataNascimento = dataNascimento


        apiClient.completarCadastroUsuario(usuario, { voleyResponse: BaseResponse? ->

            view?.showProgress(false)

            if (voleyResponse!!.sucesso) {
                // The stored user changes only after the server confirms success, so a failed call
                // leaves local data as it was.
                val request: CadastroUsuarioRequest = AutenticacaoHelper.obterUsuario(context)

                request.cpf = cpf
                request.dataNascimento = dataNascimento

                AutenticacaoHelper.salvarUsuario(context, request)
                view?.sucessCompletarCadastro()
            } else {
                // An empty string is shown when the response carries no message.
                view?.showSenakBarTop(voleyResponse?.mensagem ?: "", false)

            }

        }, { error: VolleyError ->
            view?.showProgress(false)
            view?.showSenakBarTop("Não foi possível cadastrar usuário", false)

        })


    }


}
