/*
 * Declares the MVP contract for a screen that lists delivery establishments: a presenter interface
 * typed to a View, and the view interface it calls back. The presenter takes requests for
 * establishments, saved addresses, address deletion, location or postal-code lookups and clearing
 * state. The view receives lists, addresses, progress, shimmer and message updates. No shared
 * state or required call order is declared here.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos

import android.content.Context
import android.location.Location

import java.util.ArrayList

import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

interface EstabelecimentosDeliveryContract {

    interface EstabelecimentosDeliveryListener<T : View> : Presenter<T> {

        /**
         * Callers may omit the last three arguments; the defaults are an empty text, no location
         * and showShimmers true.
         */
        fun loadListaEstabelecimentos(enderecoCompleto: String, cep: String, numero: String, texto: String = "", localizacao: Localizacao? = null, showShimmers: Boolean = true)

        fun loadEnderecos()

        /**
         * Takes the same item and index pair that excluirEnderecoSucesso later receives.
         */
        fun excluirEndereco(item: Endereco, index: Int)

        fun getAddressByCurrentLocation(location: Location)

        fun buscarCep(cep: String)

        fun cleanTotalRegistros()

        fun limpaPedido(context: Context)
    }

    interface EstabelecimentosDeliveryView : View {

        /**
         * Both the list and ultimo are nullable, and the list defaults to null.
         */
        fun showListaEstabelecimentos(listaEstabelecimentos: List<Estabelecimento>? = null, ultimo: Int?)

        fun showMoreListaEstabelecimentos(listaEstabelecimentos: List<Estabelecimento>? = null, ultimo: Int?)

        fun showMenus(restaurant: Estabelecimento)

        fun showEmpty(show : Boolean)

        fun showEnderecos(listaEnderecos : ArrayList<Endereco>)

        fun excluirEnderecoSucesso(item: Endereco, index: Int)

        fun showProgress(show : Boolean)

        fun showShimmer()

        fun hideShimmer()

        /**
         * The color argument may be omitted and defaults to null.
         */
        fun showSenakBarTop(msg : String, sucess: Boolean, color: Int? = null)

        fun showEnderecoBuscaCep(endereco: Endereco)

    }
}
