/*
 * Runs the PIX path from cart to payment screen. pedidoPix builds an order through the Cliente
 * helpers with PIX as the payment method, confirms the PIX dialog the cart shows and returns the
 * intent that starts PaymentPixActivity. One test reads the screen's PaymentPixViewModel, sees it
 * still waiting, pays through a server URL keyed by the order's COMMAND_ID and waits for approval.
 * The other moves the server clock past expiry and checks that the screen switches to its expired
 * state with a go-back button.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.Cliente
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.view_model.PaymentPixViewModel
import server.StubServer
import java.net.URL
import java.util.concurrent.TimeUnit

/** Paying by PIX: the cart's order, the PIX dialog, the copy-and-paste screen polling until the test's own call pays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PaymentPixActivityTest {

    private lateinit var server: StubServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        server = AppHost.start()
        context = RuntimeEnvironment.getApplication()
        Cliente.entrar(context)
    }

    @After
    fun tearDown() = server.stop()

    /** Orders in the cart paying by PIX and returns the Intent the cart sends to the PIX screen. */
    private fun pedidoPix(): android.content.Intent {
        val e = Cliente.estabelecimento(context, 1)
        Cliente.item(context, e, 102)
        val carrinho = Cliente.carrinho(e)
        Cliente.modalidade(carrinho, 0)
        Cliente.escolherPagamento(carrinho) { it.findViewById<View>(R.id.relative_pix).performClick() }
        carrinho.findViewById<View>(R.id.bt_comprar).performClick()
        // The dialog is looked up by its tag only after the purchase request has come back.
        assertTrue(AppHost.await { carrinho.supportFragmentManager.findFragmentByTag("paymentPixDialogFragment") != null })
        val dialogo = carrinho.supportFragmentManager.findFragmentByTag("paymentPixDialogFragment") as DialogFragment
        dialogo.requireView().findViewById<View>(R.id.btn_payment_pix_dialog_ok).performClick()
        // Pressing OK starts PaymentPixActivity; its intent is returned so tests can build the
        // screen from it and read COMMAND_ID.
        val next = shadowOf(carrinho).nextStartedActivity
        assertEquals(PaymentPixActivity::class.java.name, next.component?.className)
        return next
    }

    @Test
    fun aPixOrderShowsItsCodeAndSeesThePaymentOncePaid() {
        val next = pedidoPix()
        val pix = Robolectric.buildActivity(PaymentPixActivity::class.java, next).setup().get()
        // Asking ViewModelProvider with the activity as owner returns the activity's own
        // PaymentPixViewModel, so its LiveData values show what the screen is doing.
        val tela = ViewModelProvider(pix).get(PaymentPixViewModel::class.java)
        val codigo = pix.findViewById<EditText>(R.id.et_pix_code)
        assertTrue(AppHost.await { codigo.text.isNotEmpty() })
        // Moves the main looper forward 6 s so delayed work the screen has posted runs before the
        // state is read.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        Cliente.espera()
        assertEquals(false, tela.isPaymentApproved.value) // not paid yet: still polling
        assertEquals(true, tela.isCopyAndPasteCodeScreen.value)

        val comandaId = next.getIntExtra(PaymentPixActivity.COMMAND_ID, 0)
        // The test pays by requesting the server's /pix/<comandaId> path; readText waits for the
        // request to finish before the clock moves on.
        URL("http://127.0.0.1:${server.port()}/pix/$comandaId").readText()
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        // Cliente.ate polls until the view model reports approval.
        assertTrue(Cliente.ate { tela.isPaymentApproved.value == true })
    }

    @Test
    fun anExpiredChargeSwitchesTheScreenToDoNotPay() {
        val pix = Robolectric.buildActivity(PaymentPixActivity::class.java, pedidoPix()).setup().get()
        val codigo = pix.findViewById<EditText>(R.id.et_pix_code)
        assertTrue(AppHost.await { codigo.text.isNotEmpty() })
        server.adiantar(3600) // an hour passes, unpaid
        // With the server clock moved forward, the looper is advanced so the screen's next check
        // sees the charge as expired.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertTrue(Cliente.ate { pix.findViewById<View>(R.id.i_expired_payment).visibility == View.VISIBLE })
        assertEquals(View.GONE, codigo.visibility)
        val botao = pix.findViewById<TextView>(R.id.btn_copy_or_back)
        // In the expired state the button shows the go_back string, and pressing it finishes the
        // screen.
        assertEquals(pix.getString(R.string.go_back), botao.text.toString())
        botao.performClick()
        assertTrue(pix.isFinishing)
    }
}
