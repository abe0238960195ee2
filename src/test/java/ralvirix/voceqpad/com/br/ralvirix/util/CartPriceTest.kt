/*
 * Robolectric tests check item pricing in two ways. ProductUtils.extractQuantityAndValue gives the
 * quantity label and the formatted line price, while SharedLocalBD and ShopCartPresenter total the
 * stored cart. A price is built from a base price plus options, each with a calculation type.
 * Fixed options add their price, average options add the mean of their group, and highest options
 * add the top price. A plain Application is configured, so the app's own Application class is not
 * started.
 */
package ralvirix.voceqpad.com.br.ralvirix.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.AcompanhamentoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.view_model.TipoCalculoCustomizacaoEnum
import ralvirix.voceqpad.com.br.ralvirix.views.presenter.ShopCartPresenter

/** How an order item's options make its price, on the item line and in the stored cart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CartPriceTest {

    /**
     * Quantity 0 marks an option that is present but not charged.
     */
    private fun opcao(preco: Double, tipo: TipoCalculoCustomizacaoEnum, quantidade: Int = 1) =
        AcompanhamentoItemViewModel(preco = preco, quantidade = quantidade, obs = null, tipoCalculoCustomizacao = tipo.value)

    // 10 + 2 (fixed) + 5 (average of 4 and 6) + 3 (highest of 3 and 1) = 20 a unit
    private fun prato(quantidade: Int, fracionada: Boolean = false) = PedidoItemViewModel(
        "Prato", "", 7, null, quantidade,
        mutableListOf(
            opcao(2.0, TipoCalculoCustomizacaoEnum.FIXO), opcao(4.0, TipoCalculoCustomizacaoEnum.MEDIA),
            opcao(6.0, TipoCalculoCustomizacaoEnum.MEDIA), opcao(3.0, TipoCalculoCustomizacaoEnum.MAIOR),
            opcao(1.0, TipoCalculoCustomizacaoEnum.MAIOR)
        ),
        10.0, "", quantidadeFracionada = fracionada
    )

    @Test
    fun itemLineAppliesEachOptionRuleTimesQuantity() {
        // Two units at 20 each give 40 and the label 2x; 1500 thousandths are 1.5 units, giving
        // 30.
        assertEquals(Pair("2x", 40.0.formatCurrency()), ProductUtils.extractQuantityAndValue(prato(2)))
        // fractional quantities are kept in thousandths
        assertEquals(Pair("1.5x", 30.0.formatCurrency()), ProductUtils.extractQuantityAndValue(prato(1500, true)))
        // an option left at quantity 0 is not charged
        val comZero = prato(1).apply { acompanhamentos!!.add(opcao(9.0, TipoCalculoCustomizacaoEnum.FIXO, 0)) }
        assertEquals(20.0.formatCurrency(), ProductUtils.extractQuantityAndValue(comZero).second)
    }

    @Test
    fun storedCartTotalsItsItems() {
        val context = RuntimeEnvironment.getApplication()
        // The dish is 2 × 20 = 40 and the juice is 3 × 5 = 15, which gives 55.
        SharedLocalBD.adicionarPedidoItem(context, prato(2))
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel("Suco", "", 8, null, 3, null, 5.0, ""))

        assertEquals(55.0, SharedLocalBD.getTotalCarrinho(context), 0.001)
        val info = ShopCartPresenter(context).getInfoCart()
        // Counts units, not lines: 2 + 3 = 5.
        assertEquals(5, info.quantity)
        assertEquals(55.0, info.total!!, 0.001)
    }

    @Test
    fun averageOptionsCountEachUnitAndFreeShippingItemsStayInTheTotal() {
        val context = RuntimeEnvironment.getApplication()
        // the 4.00 option taken twice: the dialog stores it once a unit, each entry holding quantity 2
        val quatro = opcao(4.0, TipoCalculoCustomizacaoEnum.MEDIA, 2)
        // The same option object goes in twice, standing for two stored units.
        val prato = PedidoItemViewModel("Prato", "", 7, null, 1,
            mutableListOf(quatro, quatro, opcao(7.0, TipoCalculoCustomizacaoEnum.MEDIA)), 10.0, "")
        // 10 + (4 + 4 + 7) / 3 = 15
        assertEquals(15.0.formatCurrency(), ProductUtils.extractQuantityAndValue(prato).second)

        // a free-shipping juice ahead of the dish still counts in the cart
        SharedLocalBD.adicionarPedidoItem(context, PedidoItemViewModel("Suco", "", 8, null, 1, null, 5.0, "").apply { freteGratis = true })
        // The juice at 5 plus the dish at 15 gives 20, so the free-shipping flag does not remove
        // the juice from the total.
        SharedLocalBD.adicionarPedidoItem(context, prato)
        assertEquals(20.0, SharedLocalBD.getTotalCarrinho(context), 0.001)
        // The presenter's total matches the stored cart's.
        assertEquals(20.0, ShopCartPresenter(context).getInfoCart().total!!, 0.001)
    }
}
