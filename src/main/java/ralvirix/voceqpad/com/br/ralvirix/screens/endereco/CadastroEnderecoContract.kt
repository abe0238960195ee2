/*
 * Defines the contract between the address registration screen and its presenter. The presenter
 * receives user actions through UserActionsListener and answers only through UserView callbacks,
 * such as cadastrarEndereco with finishCadastro and alterarEndereco with finishEdicao.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.endereco

import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface CadastroEnderecoContract {

    interface UserView : View {

        // Obter endereço deliveries
        fun showListaEstabelecimentosDelivery(listaEstabelecimentos: List<Estabelecimento>?, ultimo: Int?)

        // Cadastrar endereço
        fun finishCadastro(endereco: Endereco)

        /**
         * The presenter passes true before register, validate and edit requests, and false once
         * their response or error arrives.
         */
        fun showProgress(show: Boolean)

        /**
         * The presenter always passes false for sucess and uses this only to report failures.
         */
        fun showSenakBarTop(msg: String, sucess: Boolean)

        // Validar endereço
        fun showEnderecoValido(valido: Boolean, endereco: Endereco)

        // Alterar endereço
        fun finishEdicao(endereco: Endereco)
    }

    interface UserActionsListener<T : View> : Presenter<T> {

        // Obter endereço deliveries
        fun loadListaEstabelecimentosDelivery(enderecoCompleto: String, cep: String, numero: String, texto: String? = "", localizacao: Localizacao?)

        // Cadastrar endereço
        fun cadastrarEndereco(endereco: Endereco)

        // Validar endereço
        fun validarEndereco(restauranteId: Int, endereco: Endereco)

        // Alterar endereço
        fun alterarEndereco(endereco: Endereco)
    }
}
