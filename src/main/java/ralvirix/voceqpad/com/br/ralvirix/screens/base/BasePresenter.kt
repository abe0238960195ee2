/*
 * Presenter for the base screen that runs two ApiClient calls and stores their results through
 * SharedLocalBD using the held context. enviarEnderecosPendentes uploads addresses kept on the
 * device. On success it clears them, clears the logged-out flag and chooses which server address
 * id becomes the selected one. loadConfiguracoesApp saves whether phone confirmation by WhatsApp
 * is on. Neither call touches the view, and a failed or unsuccessful response leaves local state
 * as it was.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.EnderecoLocal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarEnderecoRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class BasePresenter(
        var context: Context?,
        view: BaseContract.UserView?,
        private val apiClient: ApiClient
) : BaseContract.UserActionsListener<BaseContract.UserView> {

    override var view: BaseContract.UserView? = view

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun enviarEnderecosPendentes(enderecos: ArrayList<Endereco>){
        val cadastrarEnderecoRequest = CadastrarEnderecoRequest(enderecos)

        apiClient.cadastrarEndereco(cadastrarEnderecoRequest,{cadastrarEnderecoResponse ->
            if (cadastrarEnderecoResponse.sucesso){
                SharedLocalBD.limparEnderecos(context)
                SharedLocalBD.setEnderecosDeslogado(context, false)
                val localEnderecoSelecionado = SharedLocalBD.getEnderecoSelecionado(context)
                val enderecos = cadastrarEnderecoResponse.enderecos
                var enderecoSelecionadoId = 0

                // With no returned list, enderecoDeliveryId is stored directly as the selected
                // address.
                if (enderecos == null || enderecos.isEmpty()){
                    SharedLocalBD.setEnderecoSelecionadoId(context, cadastrarEnderecoResponse.enderecoDeliveryId)
                }else {
                    // The selected id starts as enderecoDeliveryId and is replaced by the server
                    // enderecoId of the returned entry whose idLocal matches the locally selected
                    // address. For example, a local selection with idLocal 3 returned as
                    // enderecoId 41 stores 41.
                    enderecoSelecionadoId = cadastrarEnderecoResponse.enderecoDeliveryId

                    // Use the server id of the locally selected address, if it was returned
                    for (enderecoLocal: EnderecoLocal in enderecos){
                        if (enderecoLocal.idLocal == localEnderecoSelecionado.idLocal){
                            if (enderecoLocal.enderecoId != null){
                                enderecoSelecionadoId = enderecoLocal.enderecoId
                            }

                            break
                        }
                    }

                    SharedLocalBD.setEnderecoSelecionadoId(context, enderecoSelecionadoId)
                }
            }
        },{

        })
    }

    override fun loadConfiguracoesApp(){
        apiClient.obterConfiguracoesApp({configuracaoAplicativoResponse ->
            val validarTelefone = configuracaoAplicativoResponse.validarTelefone
            if (configuracaoAplicativoResponse.sucesso && validarTelefone != null){
                print("Ok")
                // A missing confirmarTelefonePorWhatsApp value is stored as false.
                SharedLocalBD.adicionarConfiguracapWhatsApp(context, validarTelefone.confirmarTelefonePorWhatsApp ?: false)
            }
        }, {

        })
    }
}
