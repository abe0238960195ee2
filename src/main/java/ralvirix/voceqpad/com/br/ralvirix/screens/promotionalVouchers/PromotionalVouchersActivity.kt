/*
 * Shows promotional vouchers as a paged carousel and hands loading, redeeming and filtering to a
 * presenter that reports back through the view-contract methods. onCreate builds the toolbar and
 * the pager with an empty adapter, then asks the presenter for vouchers. The presenter answers
 * through updateVouchers, the redeemed count, toolbar and progress methods. Taps on a voucher
 * reach the activity as adapter-listener callbacks: onRedeemTap goes back to the presenter, and
 * onOrderTap leaves for the establishments list.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_promotional_vouchers.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos.ListaEstabelecimentosActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lojas_promocionais.LojasPromocionaisActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.adapter.PromotionalVoucherAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.contract.PromotionalVoucherContract
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.model.PromotionalVoucherViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.presenter.PromotionalVoucherPresenter
import ralvirix.voceqpad.com.br.ralvirix.util.CarouselEffectTransformer
import ralvirix.voceqpad.com.br.ralvirix.util.Functions

class PromotionalVouchersActivity : BaseActivity(), PromotionalVoucherContract.ContractView,
    PromotionalVoucherAdapter.PromotionalVoucherListener {

    /**
     * Built on first access, with an ApiClient initialised with this activity before it is handed
     * over; the getVouchers call at the end of onCreate is the latest point this happens.
     */
    private val presenter: PromotionalVoucherContract.ContractPresenter<PromotionalVoucherContract.ContractView> by lazy {
        PromotionalVoucherPresenter(this, this, ApiClient().apply {
            init(this@PromotionalVouchersActivity)
        })
    }

    /**
     * Assigned in onCreate before any presenter call and replaced in updateVouchers, so
     * updateVoucherRedeemed always works on the adapter currently in the pager.
     */
    private lateinit var adapter: PromotionalVoucherAdapter

    companion object {
        val RESTAURANT_ID = "restaurant_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_promotional_vouchers)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        toolbar_right_button.setOnClickListener {
            presenter.onFilterTap()
        }

        participants.setOnClickListener {
            goToStores()
        }

        var list = ArrayList<PromotionalVoucherViewModel>()

        adapter = PromotionalVoucherAdapter(this, list, this)
        // With clipToPadding off and 40dp horizontal padding, neighbouring pages show at the sides
        // of the current one, and the 80 px page margin keeps them apart.
        vp_vouchers.clipToPadding = false
        vp_vouchers.pageMargin = 80
        vp_vouchers.setPadding(
            Functions.dp2px(this, 40f),
            0,
            Functions.dp2px(this, 40f),
            0
        )
        vp_vouchers.setPageTransformer(false, CarouselEffectTransformer(this))
        vp_vouchers.offscreenPageLimit = list.size
        vp_vouchers.adapter = adapter

        // Results arrive asynchronously through updateVouchers and the other contract callbacks,
        // not as a return value.
        presenter.getVouchers()
    }

    private fun goToStores() {
        startActivity(Intent(this, LojasPromocionaisActivity::class.java))
    }


    /**
     * A fresh adapter is built and installed instead of changing the existing list, so the pager
     * reloads all pages from the new list.
     */
    override fun updateVouchers(list: ArrayList<PromotionalVoucherViewModel>) {
        adapter = PromotionalVoucherAdapter(this, list, this)
        vp_vouchers.adapter = adapter
    }

    /**
     * The view is the one passed from onRedeemTap through the presenter, letting the adapter
     * change that exact page.
     */
    override fun updateVoucherRedeemed(view: View, voucher: PromotionalVoucherViewModel) {
        adapter.updateToRedeem(view, voucher.redeemNumber)
    }

    override fun updateRedeemedVoucherCount(count: String) {
        toolbar_voucher_count.text = count
    }

    /**
     * When true, the title reads selected coupons and the filled icon, the badge background and
     * white count text are used. When false, the outline icon, a transparent badge and the
     * item-title colour are used.
     */
    override fun changeToolbar(redeemedView: Boolean) {
        if (redeemedView) {
            toolbar_title.text = "CUPONS SELECIONADOS"
            toolbar_right_image.setImageResource(R.drawable.ic_voucher)
            toolbar_voucher_count_background.background = ContextCompat.getDrawable(
                this,
                R.drawable.bg_voucher_toolbar_count
            )
            toolbar_voucher_count.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            toolbar_title.text = "CUPONS"
            toolbar_right_image.setImageResource(R.drawable.ic_voucher_outline)
            toolbar_voucher_count_background.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.transparent
                )
            )
            toolbar_voucher_count.setTextColor(ContextCompat.getColor(this, R.color.voucher_item_title_color))
        }
    }

    override fun onRedeemTap(view: View, voucher: PromotionalVoucherViewModel) {
        presenter.redeemVoucher(view, voucher)
    }

    override fun onOrderTap(view: View, voucher: PromotionalVoucherViewModel) {
        // Clears the delivery flag in the local address store before the establishments list
        // opens; the tapped view and voucher are not used.
        EnderecoLocalDB(this).setDelivery(false)
        startActivity(Intent(this, ListaEstabelecimentosActivity::class.java))
    }

    override fun showProgress(show: Boolean) {
        if (show)
            initLoadingExplosao(animation_view)
        else
            addFinishLoading(animation_view)
    }

    override fun showError(message: String) {
    }

    /**
     * Home calls onBackPressed and still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean, color: Int?) {
        // Colour choice works like this: success uses sucesso with the check icon. Failure uses
        // the given colour, or erro when none is given, with iconex. For example, sucess=false and
        // color=null gives erro with iconex.
        showSneakBarTop(toolbar, msg,
            if (sucess) R.color.sucesso else if (color != null) color else R.color.erro,
            if (sucess) R.drawable.icn_check_white else R.drawable.iconex)
    }

}
