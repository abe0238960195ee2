/*
 * Runs a profile screen: each action turns on a progress or shimmer indicator, calls ApiClient
 * with a success callback and a failure callback, and turns the reply into view calls or a toast.
 * loadUsuario keeps the fetched user in usuario. atualizarUsuario and atualizarTelefone read that
 * field for the values the caller does not pass, so a load must succeed before either runs. A
 * successful profile update also writes the new name and email into the stored local user.
 * setFileImage supplies the file that enviarFoto later uploads.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.perfil

import android.content.Context
import android.util.Log

import java.io.File

import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AtualizarUsuarioPasswordRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.AtualizarUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil

class PerfilPresenter(
    var context: Context?,
    override var view: PerfilContract.UserView?,
    private val apiClient: ApiClient) :
    PerfilContract.UserActionsListener<PerfilContract.UserView> {

    /**
     * Last successful server reply. It stays null until loadUsuario succeeds and supplies the
     * fields the update methods are not given.
     */
    private var usuario: ObterUsuarioResponse? = null
    /**
     * Locally stored user, read once when the presenter is built. atualizarUsuario changes it in
     * place and saves it again.
     */
    private var userLocal: CadastroUsuarioRequest? = AutenticacaoHelper.obterUsuario(context)
    /**
     * Held until enviarFoto sends it. It stays null if setFileImage was never called.
     */
    private var avatarFile: File? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun loadUsuario() {
        view?.showShimmer(true)
        apiClient.obterUsuario(
            { usuario ->
                if (usuario.sucesso) {
                    this.usuario = usuario
                    view?.showUsuario(usuario)
                } else {
                    UIUtil(context!!).shortToast(usuario.mensagem!!)
                }
                view?.showShimmer(false)
            },
            {
                view?.showSenakBarTop("Ocorreu algum erro", false)
                view?.showShimmer(false)
            }
        )
    }

    override fun atualizarUsuario(
        nome: String,
        sobrenome: String,
        email: String
    ) {
        view?.showProgress(true)
        // This screen does not edit the phone, so the value from the loaded usuario is sent again.
        // For example, changing only the name still sends the stored telefone.
        val request = AtualizarUsuarioRequest(
            nome = nome,
            sobrenome = sobrenome,
            telefone = usuario?.telefone!!,
            email = email
        )

        apiClient.atualizarUsuario(request, { response ->
            if (response.sucesso) {
                // The local copy takes the three changed fields only after the server accepts
                // them. It is then saved, and the screen closes.
                userLocal?.nome = nome
                userLocal?.sobreNome = sobrenome
                userLocal?.email = email
                AutenticacaoHelper.salvarUsuario(context, userLocal)
                view?.showProgress(false)
                view?.finishPerfil()
            } else {
                UIUtil(context!!).shortToast(response.mensagem!!)
                view?.showProgress(false)
            }


        }, {
            view?.showSenakBarTop("Ocorreu algum erro", false)
            view?.showProgress(false)
        })
    }

    override fun atualizarSenha(
        nome: String,
        sobrenome: String,
        senhaAtual: String,
        senha: String,
        dataNascimento: String,
        email: String
    ) {
        view?.showProgress(true)
        // Every field comes straight from the arguments. No presenter state is read or changed.
        val request = AtualizarUsuarioPasswordRequest(
            nome = nome,
            sobrenome = sobrenome,
            senhaAtual = senhaAtual,
            senha = senha,
            dataNascimento = dataNascimento,
            email = email
        )

        apiClient.atualizarUsuarioPassword(request, { response ->
            if (response.sucesso) {
                view?.showSenakBarTop("Senha atualizada com sucesso!", true)
            } else {
                UIUtil(context!!).shortToast(response.mensagem!!)
            }
            view?.showProgress(false)
        }, {
            view?.showSenakBarTop("Ocorreu algum erro", false)
            view?.showProgress(false)
        })

    }

    override fun atualizarTelefone(telefone: String) {
        view?.showProgress(true)
        // This is the reverse of atualizarUsuario: only the phone comes from the argument, and
        // name, surname and email come from usuario.
        val request = AtualizarUsuarioRequest(
            nome = usuario?.nome!!,
            sobrenome = usuario?.sobrenome!!,
            telefone = telefone,
            email = usuario?.email!!
        )

        apiClient.atualizarUsuario(request, { response ->
            if (response.sucesso) {
                view?.showSenakBarTop("Telefone Atualizado com sucesso!", true)
                // Reloads so that usuario and the view show the new phone. The reload drives the
                // shimmer on its own, apart from the progress indicator hidden below.
                loadUsuario()
            } else {
                UIUtil(context!!).shortToast(response.mensagem!!)
            }
            view?.showProgress(false)
        }, {
            view?.showSenakBarTop("Ocorreu algum erro", false)
            view?.showProgress(false)
        })
    }

    override fun setFileImage(image: File) {
        avatarFile = image
    }

    override fun enviarFoto() {
        view?.showProgress(true)
        apiClient.enviarAvatarUsuario(
            SharedLocalBD.getIdUsuario(context).toInt(),
            avatarFile,
            { response ->
                Log.i("LOG", "RESPOSTA: $response")
                view?.showProgress(false)
            },
            {
                view?.showSenakBarTop("Ocorreu algum erro", false)
                view?.showProgress(false)
            })

    }
}
