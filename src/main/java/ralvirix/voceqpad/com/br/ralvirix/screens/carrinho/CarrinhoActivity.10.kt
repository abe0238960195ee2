package ralvirix.voceqpad.com.br.ralvirix.screens.carrinho

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.CartoesItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.Cupons
import ralvirix.voceqpad.com.br.ralvirix.data.model.Estabelecimento
import ralvirix.voceqpad.com.br.ralvirix.data.model.ModalidadeRetirada
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.ProdutosAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendamentoCarrinhoClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.agendamento.OnAgendarEntregaBottomSheetClickListener
import ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event.OnAddProdutoByDetalheClick
import ralvirix.voceqpad.com.br.ralvirix.screens.entrega_pedido.view_model.EntregaViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.payment_pix.fragment.PaymentPixDialogCallbackInterface
import ralvirix.voceqpad.com.br.ralvirix.util.UIUtil
import ralvirix.voceqpad.com.br.ralvirix.util.formatCurrency
import sale.clear.behavior.android.Behavior

class CarrinhoActivity : BaseActivity(), CarrinhoContract.UserView,
    OnAddProdutoByDetalheClick,
    ProdutosAdapter.OnProdutoItemSwipe,
    OnAgendamentoCarrinhoClickListener,
    OnAgendarEntregaBottomSheetClickListener,
    PaymentPixDialogCallbackInterface {

    /* ------------------------------------------------------------------------------------------ */
    /* VARIAVEIS */

    private var isMuitoLonge: Boolean = false
    private var cpf: Boolean = false
    private var first: Boolean = false
    private var tipoSelecaoCarteira: Int = 0
    private var cartaoSelecionado: CartoesItem? = null
    private var carteiraSelecionada: CartoesItem? = null
    private var cupomSelecionado: Cupons? = null
    private var entrega: EntregaViewModel? = null
    private var estabelecimento: Estabelecimento? = null
    private var usoCarteira: Double = 0.0
    private var troco: Double = 0.0
    private var valorModalidade: Double = 0.0
    private var mBehavior: Behavior? = null
    private var processandoPagamento = false
    private var modalidadeRetirada: Int = 0
    private var checkPoliticas: Boolean = false

    private val REQUEST_REGISTER_CARD: Int
    private val REQUEST_ACCOUNT_ENTREGA: Int
    private val REQUEST_ACCOUNT_CARTOES: Int
    private val REQUEST_ACCOUNT_COMPRAR: Int
    private val CARTAO_SELECIONADO: String
    private val CUPOM_SELECIONADO: String
    private val TROCO: String
    private val REQUEST_REGISTER_CARD_VISA_CHECKOUT: Int
    private val REQUEST_LISTA_CARTAO: Int
    private val REQUEST_ADD_CUPOM: Int
    private val REQUEST_EDITAR_CARTAO: Int
    private val REQUEST_LISTA_CUPONS: Int
    private val REQUEST_ENTREGA: Int
    private val REQUEST_LOGIN: Int
    private val uiUtil: UIUtil

    override fun onBackPressed() {
        // Back navigation is ignored while a payment is being processed.
        if (!processandoPagamento) {
            super.onBackPressed()
            overridePendingTransition(0, R.anim.slide_down_slow)
        }
    }

    override fun showSenakBarTop(msg: String, sucess: Boolean) {
        if (sucess)
            showSneakBarTop(findViewById<CoordinatorLayout>(R.id.main_layout), msg, R.color.sucesso, R.drawable.icn_check_white)
        else
            showSneakBarTop(findViewById<CoordinatorLayout>(R.id.main_layout), msg, R.color.erro, R.drawable.iconex)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_LISTA_CUPONS && resultCode == Activity.RESULT_OK) {
            // The non-null assertion throws when a RESULT_OK comes back with no Intent; the coupon
            // is stored before setCupom and the total recalculation so both read the new value.
            if (data?.hasExtra(CUPOM_SELECIONADO)!!) {
                cupomSelecionado = data?.getSerializableExtra(CUPOM_SELECIONADO) as Cupons
                setCupom()
                presenter.calcularTotalCupom(cupomSelecionado!!)
                logAnalytics_cupom_selecionado(cupomSelecionado!!.cupomId.toString())
            }
        }

        if (requestCode == REQUEST_EDITAR_CARTAO && resultCode == Activity.RESULT_OK) {
            // hasExtra returns a non-null Boolean whenever data exists, so this test passes for
            // any Intent and the real decision rests on the "CADASTRO_OK" flag.
            if (data?.hasExtra("CADASTRO_OK") != null && data.getBooleanExtra("CADASTRO_OK", false)) {
                showSneakBarTop(findViewById<CoordinatorLayout>(R.id.main_layout), "Cartão cadastrado com sucesso!", R.color.sucesso, R.drawable.icn_check_white)
                cartaoSelecionado = null
            } else {
                // The card and the wallet use safe casts and may be null, while the selection
                // type, wallet use and change use plain casts and throw if their extras are
                // missing.
                cartaoSelecionado = data?.getSerializableExtra(CARTAO_SELECIONADO) as? CartoesItem
                carteiraSelecionada = data?.getSerializableExtra("Carteira") as? CartoesItem
                tipoSelecaoCarteira = data?.getSerializableExtra("TipoSelecaoCarteira") as Int
                usoCarteira = data?.getSerializableExtra("UsoCarteira") as Double
                troco = data?.getSerializableExtra(TROCO) as Double
                setCartao(cartaoSelecionado, tipoSelecaoCarteira, carteiraSelecionada, usoCarteira)
                logAnalytics_trocar_pagamento()
            }
        }

        if (requestCode == REQUEST_REGISTER_CARD && resultCode == Activity.RESULT_OK) {
            showSenakBarTop("Cartão cadastrado com sucesso!", true)
        }

        if (requestCode == REQUEST_REGISTER_CARD_VISA_CHECKOUT && resultCode == Activity.RESULT_OK) {
            showSenakBarTop("VisaCheckout cadastrado com sucesso!", true)
        }

        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            val btnFechar:Boolean? = data?.getBooleanExtra("btnFechar", false)
            // A missing flag counts as false, so every successful login that did not come from the
            // close button reloads the card, the coupons and, once, the policies.
            if(btnFechar ==null || !btnFechar){
                presenter.clickEditarCartao()
                if (checkPoliticas) {
                    presenter.loadPoliticas()
                    // Cleared after loading so the policies are fetched at most once for each
                    // request that set the flag.
                    checkPoliticas = false
                }
                presenter.loadCupom()
            }
        }

        // Handled for any result code: a cancelled or failed address screen falls back through
        // showComerAqui.
        if (requestCode == REQUEST_ENTREGA) {
            if (resultCode == Activity.RESULT_OK) {
                entrega = data?.getSerializableExtra("ENTREGA") as EntregaViewModel?
                showEnderecoEntrega(entrega)
            } else {
                showComerAqui()
            }
        }

        // These request codes are handed to accountKitBack whatever the result code is.
        if (requestCode == REQUEST_ACCOUNT_CARTOES ||
            requestCode == REQUEST_ACCOUNT_ENTREGA ||
            requestCode == REQUEST_ACCOUNT_COMPRAR ||
            requestCode == REQUEST_LISTA_CARTAO ||
            requestCode == REQUEST_ADD_CUPOM) {
            accountKitBack(requestCode)
        }

    }

    fun showComerAqui() {
        // Falls back to local pickup only when delivery was chosen and no address text was ever
        // shown, then clears first and rebuilds the options.
        if (modalidadeRetirada == ModalidadeRetirada.ENTREGA.value) {
            val text = findViewById<TextView>(R.id.endereco_entrega).text.toString()
            if (text.isEmpty()) {
                first = false
                modalidadeRetirada = ModalidadeRetirada.LOCAL.value
                fillModalidades()
            }
        }
    }

    override fun showEnderecoEntrega(endereco: EntregaViewModel?) {
        entrega = endereco
        // Joins every non-null field value with pipes. For example, values "A" and "B" give "| A |
        // B", and the closing pipe added below makes "| A | B |".
        var txt = ""
        endereco?.campos?.forEach { item ->
            if (item.valor != null) {
                txt = if (txt.isBlank()) {
                    "| ${item.valor}"
                } else {
                    "$txt | ${item.valor}"
                }
            }
        }

        if (!txt.isBlank()) {
            txt = "$txt |"
            findViewById<TextView>(R.id.tv_nmModalidade).text = "Entrega"
            findViewById<TextView>(R.id.tv_vlModalidade).text = valorModalidade.formatCurrency()
            findViewById<RelativeLayout>(R.id.box_modalidade).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.box_entrega).visibility = View.VISIBLE
            findViewById<TextView>(R.id.endereco_entrega).text = txt
        } else {
            // When no field yields text, the address screen is opened again instead of showing an
            // empty delivery box.
            goCadastroEntrega(false, endereco)
        }
    }

    override fun showCpf(show: Boolean, cpfString: String) {
        if (show) {
            findViewById<RelativeLayout>(R.id.box_cpf).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_cpf).text = cpfString
            // Sets cpf only when the box is shown; hiding the box leaves the earlier value of cpf
            // as it was.
            cpf = true
            findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.box_cpf).visibility = View.GONE
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* GERENCIAMENTO DE LOCALIZACAO DO USUÁRIO */

    private var mLocationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    private var myLocation: Location? = null
    private val UPDATE_INTERVAL: Long
    private val FASTEST_INTERVAL: Long

    /**
     * Start location Updates
     */
    private fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.interval = UPDATE_INTERVAL
        mLocationRequest!!.fastestInterval = FASTEST_INTERVAL

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest!!)
        val locationSettingsRequest = builder.build()

        val settingsClient = LocationServices.getSettingsClient(this)
        // The settings check result is not observed; updates are registered right after, whatever
        // the outcome.
        settingsClient.checkLocationSettings(locationSettingsRequest)

        //noinspection MissingPermission

        registerLocationListner()
    }

    private fun registerLocationListner() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                Log.i("LOCALIZACAO_USUARIO", "${locationResult?.lastLocation?.latitude}${locationResult?.lastLocation?.longitude}")
                // lastLocation is force-unwrapped, so a null result throws here even though the
                // log line above tolerates it.
                onLocationChanged(locationResult!!.lastLocation)

            }
        }

        // Updates are requested only on API 23 and above; on older devices no callback is
        // registered, so myLocation stays null and the distance check never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermission also starts the permission prompt when access is missing, and the
            // grant callback calls this method again to finish the registration.
            if (checkPermission()) {
                LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    mLocationRequest,
                    locationCallback,
                    Looper.myLooper()
                )
            }
        }
    }

    private fun onLocationChanged(location: Location) {
        // New location has now been determined
        val latitude = location.latitude
        val longitude = location.longitude

        Log.i("LOCAL_USER_CHANGED", latitude.toString() + "" + longitude)

        myLocation = location

        calcularDistanciadoEstabelecimento()
    }

    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            requestPermissions()
        }
        return false
    }

    override fun clearSale() {
        // The session id is passed to both the device collection and the presenter only when the
        // behavior object exists and returns one.
        val requestSessionId = mBehavior?.generateSessionID()
        if (requestSessionId!=null) {
            mBehavior?.collectDeviceInformation(requestSessionId)
            presenter.setSessionId(requestSessionId)
        }
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION.toString()
            ),
            1
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only register again once the permission was actually granted, otherwise it would be requested again
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION.toString()) {
                registerLocationListner()
            }
        }
    }

    private fun stopLocationUpdates() {
        try {
            // Errors thrown while removing the updates are swallowed, so stopping is attempted
            // even when no callback was ever registered.
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this) {
                    Log.i("LOG", "Serviço de localização parado")
                }
        } catch (exp: Exception) {
        }
    }

    private fun calcularDistanciadoEstabelecimento() {
        if (myLocation != null) {
            // Runs only once myLocation is set, but the establishment coordinates are
            // force-unwrapped, so a location update that arrives before estabelecimento and its
            // localizacao are filled throws here.
            val latitude1 = estabelecimento?.localizacao?.latitude!!
            val longitude1 = estabelecimento?.localizacao?.longitude!!
            val latitude2 = myLocation?.latitude!!
            val longitude2 = myLocation?.longitude!!

            val distancia = uiUtil.calcularDistanciaEntreDuasCoordenadas(
                latitude1,
                longitude1,
                latitude2,
                longitude2
            )

            // Shows the distance banner and sets isMuitoLonge only when the computed distance is
            // above 5 and modalidadeRetirada is not 3; in every other case the banner is set to
            // INVISIBLE, not GONE, so it keeps its space in the layout.
            if (distancia > 5 && (modalidadeRetirada != 3)) {
                findViewById<ImageView>(R.id.iv_banner_distancia).visibility = View.VISIBLE
                isMuitoLonge = true

            } else {
                findViewById<ImageView>(R.id.iv_banner_distancia).visibility = View.INVISIBLE
                isMuitoLonge = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Treats the toolbar home button like back, so it is also blocked during payment; the
        // event is still passed to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
