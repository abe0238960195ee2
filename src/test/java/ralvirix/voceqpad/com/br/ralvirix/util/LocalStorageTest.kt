/*
 * Robolectric tests of what the app keeps on the device: the session that AutenticacaoHelper
 * writes and SharedLocalBD reads back, and the address list held by EnderecoLocalDB. The first
 * test signs in, saves the user and renames it, then signs out, and each read checks the writes
 * made before it. The second test adds two addresses that are both marked selected, then removes
 * one in pending-local mode.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel

/** The session and the addresses kept on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStorageTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun signInKeepsTheSessionAndSignOutEndsIt() {
        AutenticacaoHelper.autenticar(context, 42L, "token-42")
        AutenticacaoHelper.salvarUsuario(context, CadastroUsuarioRequest(nome = "Ana", foto = "http://foto"))
        // Only the name is replaced here: the assertions below expect the name to read Bia while
        // the photo saved with Ana stays.
        AutenticacaoHelper.atualizarNomeUsuario(context, "Bia")

        assertEquals("token-42", SharedLocalBD.getToken(context))
        assertEquals(42L, SharedLocalBD.getIdUsuario(context))
        assertEquals("Bia", AutenticacaoHelper.obterUsuario(context)?.nome)
        assertEquals("http://foto", AutenticacaoHelper.obterFotoUsuario(context))

        AutenticacaoHelper.sair(context)
        // After sign-out the token and the id are expected back at their defaults rather than as
        // null.
        assertEquals("", SharedLocalBD.getToken(context))
        assertEquals(0L, SharedLocalBD.getIdUsuario(context))
        assertNull(AutenticacaoHelper.obterUsuario(context))
    }

    @Test
    fun localAddressesGetSequentialIdsAndOneSelection() {
        val enderecos = EnderecoLocalDB(context)
        enderecos.adicionarEndereco(EnderecoViewModel(rua = "Rua A").apply { selecionado = true })
        enderecos.adicionarEndereco(EnderecoViewModel(rua = "Rua B", latitude = -23.5).apply { selecionado = true })
        // a new address takes the selection from the ones stored before it
        assertEquals(listOf(1 to false, 2 to true), enderecos.retornaEnderecos().map { it.enderecoId to it.selecionado })

        // pending local addresses are renumbered 1..n when one is removed
        enderecos.setEnderecosDBLocal(true)
        // The argument carries only idEndereco = 1. The check below expects Rua A to be gone and
        // Rua B to move from id 2 to id 1, keeping its latitude.
        enderecos.removerEndereco(EnderecoViewModel(idEndereco = 1))
        val restantes = enderecos.retornaEnderecos()
        assertEquals(listOf(Triple(1, "Rua B", -23.5)), restantes.map { Triple(it.enderecoId, it.rua, it.latitude) })
    }
}
