/*
 * Presenter for the navigation base screen. Its one action reads the OneSignal user id stored by
 * SharedLocalBD and, when that id is non-empty, sends it to the backend through ApiClient. Both
 * callbacks are empty, so the result of the request never reaches the view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.content.Context

import com.android.volley.VolleyError

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.BaseResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class NavigationBasePresenter(var context: Context?, override var view: NavigationBaseContract.UserView?,private val apiClient: ApiClient) : NavigationBaseContract.UserActionsListener<NavigationBaseContract.UserView>
{

    private var usuario:CadastroUsuarioRequest?=null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun verificarIdUsuarioOneSignal() {
        val idUsuarioOneSignal = SharedLocalBD.getIdOneSignalUsuario(context)

        // An empty stored id skips the request. The id must not be null, because !! throws before
        // the length check is reached.
        if(idUsuarioOneSignal!!.length > 0) {
            val usuarioOneSign = CadastrarIdOneSignal(idUsuarioOneSignal)
            apiClient.cadastroIdOneSignalUsuario(usuarioOneSign,{
                s: BaseResponse? ->
            },
                    {
                        s: VolleyError? ->
                    })
        }
    }

}
