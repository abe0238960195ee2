/*
 * Drives the drawer of HomeDeliveryActivity by running its menu items directly and reading which
 * activity each one starts. Login state comes from Sessao.entrar, and refreshDrawer() is called
 * after signing in so the drawer reflects the new session. The registration status is changed by
 * saving an edited cadastro back through AutenticacaoHelper. The logout test checks that the
 * session, token and local addresses are cleared and that the header switches back.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.base

import android.view.View
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.Sessao
import ralvirix.voceqpad.com.br.ralvirix.screens.contato.ContatoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cupom.view.CupomActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.HomeDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD
import server.StubServer

/** The drawer (NavigationBaseActivity, on the home screen): items need login, an unverified phone comes first, Sair logs out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NavigationDrawerTest {

    private lateinit var server: StubServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Each call builds and resumes a new home screen on the current session.
     */
    private fun home() = Robolectric.buildActivity(HomeDeliveryActivity::class.java).setup().get()

    /** Taps a drawer item and returns the screen it opens, or null. */
    private fun tocar(home: HomeDeliveryActivity, item: Int): String? {
        // performIdentifierAction runs the item's action as a tap would, without opening the
        // drawer.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        // Reading nextStartedActivity also removes it, so consecutive taps each see only their own
        // start. The result is null when nothing was started.
        return shadowOf(home).nextStartedActivity?.component?.className
    }

    @Test
    fun itemsNeedLoginAndAnUnverifiedPhoneComesFirst() {
        val home = home()
        assertEquals(LoginActivity::class.java.name, tocar(home, R.id.nav_cupons))

        Sessao.entrar(context) // a new account: statusCadastro 2, phone not verified
        home.refreshDrawer()
        assertEquals(NumeroTelefoneActivity::class.java.name, tocar(home, R.id.nav_cupons))
        assertEquals(ContatoActivity::class.java.name, tocar(home, R.id.nav_fale)) // contact needs no verified phone

        val cadastro = AutenticacaoHelper.obterUsuarioCadastro(context)
        // Status 1 on the saved cadastro lets coupons open. There is no refreshDrawer here, so the
        // tap must read the status just saved.
        cadastro.statusCadastro = 1
        AutenticacaoHelper.salvarUsuarioCadastro(context, cadastro)
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_cupons, 0)
        val cupons = shadowOf(home).nextStartedActivity
        assertEquals(CupomActivity::class.java.name, cupons.component?.className)
        // Opened from the drawer, CupomActivity gets menu set to true.
        assertTrue(cupons.getBooleanExtra("menu", false))
    }

    @Test
    fun sairClearsTheSessionAndLocalAddresses() {
        Sessao.entrar(context)
        // An address is saved locally before the home screen exists, so Sair has something to
        // clear.
        EnderecoLocalDB(context).adicionarEndereco(EnderecoViewModel(rua = "Rua das Flores", numero = "10", cep = "01001000", idLocal = 1))
        val home = home()
        home.refreshDrawer()
        val cabecalho = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // While signed in, the header hides its login prompt.
        assertEquals(View.GONE, cabecalho.findViewById<View>(R.id.txt_logar).visibility)

        // Sair starts no screen; it clears the user, token and addresses checked below.
        assertNull(tocar(home, R.id.nav_sair))
        assertNull(AutenticacaoHelper.obterUsuario(context))
        assertTrue(SharedLocalBD.getToken(context).isNullOrEmpty())
        assertTrue(EnderecoLocalDB(context).retornaEnderecos().isNullOrEmpty())
        assertEquals(View.VISIBLE, cabecalho.findViewById<View>(R.id.txt_logar).visibility)
        // Once signed out, pedidos requires login again.
        assertEquals(LoginActivity::class.java.name, tocar(home, R.id.nav_pedidos))
    }
}
