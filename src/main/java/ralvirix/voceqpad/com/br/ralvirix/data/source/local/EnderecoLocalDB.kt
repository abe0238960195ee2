/*
 * Wraps address storage so callers need not pass a context: each method forwards to SharedLocalBD
 * with the context given at construction. It covers the address list, the selected address,
 * pending-upload checks, the logged-out flag and the delivery choice. No state is kept here; all
 * of it lives in SharedLocalBD.
 */
package ralvirix.voceqpad.com.br.ralvirix.data.source.local

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class EnderecoLocalDB(val context: Context) {

    fun adicionarEndereco(endereco: EnderecoViewModel) {
        SharedLocalBD.adicionarEndereco(context, endereco)
    }

    /**
     * Unlike the other methods, this one reads through the context passed in, not the stored one.
     */
    fun getUltimoIdLocal(context: Context) = SharedLocalBD.getUltimoIdLocal(context)

    fun removerEndereco(endereco: EnderecoViewModel) {
        SharedLocalBD.removerEndereco(context, endereco)
    }

    fun alterarEndereco(endereco: EnderecoViewModel) {
        SharedLocalBD.alterarEndereco(context, endereco)
    }

    fun retornaEnderecos() = SharedLocalBD.retornaEnderecos(context)

    fun atualizarEnderecos(enderecos: List<Endereco>) =
        SharedLocalBD.atualizarEnderecos(context, enderecos)

    fun limparEnderecos() = SharedLocalBD.limparEnderecos(context)

    /**
     * Writes the flag through SharedLocalBD.setEnderecosDeslogado.
     */
    fun setEnderecosDBLocal(deslogado: Boolean) =
        SharedLocalBD.setEnderecosDeslogado(context, deslogado)

    fun possuiEnderecosPendentesEnvio(): Boolean = SharedLocalBD.possuiEnderecosPendentesEnvio(context)

    fun getEnderecoSelecionado() = SharedLocalBD.getEnderecoSelecionado(context)

    fun setEnderecoSelecionado(endereco: EnderecoViewModel) {
        SharedLocalBD.setEnderecoSelecionado(context, endereco)
    }

    /**
     * Sets the selection by id alone, whereas setEnderecoSelecionado passes the whole view model.
     */
    fun setEnderecoSelecionadoId(enderecoId: Int) {
        SharedLocalBD.setEnderecoSelecionadoId(context, enderecoId)
    }

    fun isDelivery(): Boolean = SharedLocalBD.isDelivery(context)

    fun setDelivery(delivery: Boolean) {
        SharedLocalBD.setDelivery(context, delivery)
    }
}
