/*
 * Shows restaurants as markers on a Google map, with a swipeable card pager below, and starts the
 * delivery, pickup-menu and voucher flows for a chosen restaurant. The activity is the view for a
 * presenter created lazily over an ApiClient. Map gestures, marker taps, card swipes and location
 * fixes are passed to the presenter, which calls back with markers, camera updates, cards and
 * address lists. The camera-idle listener is attached only around moves that should start a
 * restaurant search, and it is detached before moves made in code, so keeping markers and cards in
 * step does not search again. Addresses come from the presenter or from a local EnderecoLocalDB,
 * depending on the stored user's statusCadastro, and are shown in a bottom dialog.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_restaurant_map.*
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.local.EnderecoLocalDB
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.EnderecoViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.cardapio.cardapio_vertical.CardapioVerticalActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.carrinho.adapter.EnderecoCadastradoAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.endereco.CadastroEnderecoActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.endereco.places.PlaceActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.lista_estabelecimentos_delivery.EstabelecimentosDeliveryActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.login.LoginActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.numero_telefone.NumeroTelefoneActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.promotionalVouchers.PromotionalVouchersActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.adapter.RestaurantAdapter
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.contract.RestaurantMapContract
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model.RestaurantViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter.RestaurantMapPresenter
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter.RestaurantMarker
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.Functions
import ralvirix.voceqpad.com.br.ralvirix.util.RequestCodeHelper

/**
 * Registers itself as the map, marker, pager and address-row listener, so every callback below
 * runs on this one instance.
 */
class RestaurantMapActivity : BaseActivity(), OnMapReadyCallback, RestaurantMapContract.ContractView,
    RestaurantAdapter.RestaurantOptionListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, ViewPager.OnPageChangeListener, GoogleMap.OnMapClickListener,
    EnderecoCadastradoAdapter.OnEnderecoItemSwipe{

    private lateinit var mMap: GoogleMap
    private lateinit var adapter: RestaurantAdapter
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest

    /**
     * Created only in onDeliveryTap, so address reads and deletes before a delivery tap find it
     * null and do nothing.
     */
    private var enderecosLocal: EnderecoLocalDB? = null
    /**
     * Filled by showEnderecos or obterEnderecoLocal just before dialogEnderecos reads it with a
     * non-null assertion.
     */
    private var enderecosList: ArrayList<Endereco>? = null
    private lateinit var adapterEnderecos: EnderecoCadastradoAdapter
    private var user: CadastroUsuarioRequest? = null
    private var user_cadastro: CadastroUsuarioResponse? = null
    /**
     * Keeps the id from the last voucher tap across the login or phone-number round trip, so
     * goToCupons still has it when onActivityResult resumes the flow.
     */
    private var restaurantId = 0
    /**
     * Index of the last selected address; it is marked selected when the dialog is built and moved
     * down after a remote delete of an earlier row.
     */
    private var oldIndex = 0
    private val EDICAO_ENDERECO = "EdicaoEndereco"
    private val EDICAO = "IsEdicao"
    private val INDEX = "index"
    private var tela = "Mapa Lojas"
    /**
     * Request codes for the login screen and the phone-number screen, both of which continue to
     * the voucher screen from onActivityResult.
     */
    private val REQUEST_LOGIN_CUPOM = 380
    private val REQUEST_CUPOM = 381

    private var showProgress: Boolean = false

    /**
     * Built on first access, which is the findCurrentLocation call in onCreate; the ApiClient is
     * initialised with this activity before it is handed to the presenter.
     */
    private val presenter: RestaurantMapContract.ContractPresenter<RestaurantMapContract.ContractView> by lazy {

        ApiClient().apply {
            init(this@RestaurantMapActivity)
        }.run {
            RestaurantMapPresenter(this@RestaurantMapActivity, this@RestaurantMapActivity, this)
        }
    }

    /**
     * dialogOpen stops a second address dialog from stacking on the first and is cleared only by
     * the dismiss listener.
     */
    private var dialog: Dialog? = null
    private var dialogOpen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant_map)
        showProgress = true
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Passes each location batch to the presenter; fixes arrive only after the presenter calls
        // startLocationUpdates.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                presenter.onLocationResult(result)
            }
        }

        user = AutenticacaoHelper.obterUsuario(this@RestaurantMapActivity)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // mMap is assigned only in onMapReady, so any method below that touches mMap before then
        // throws UninitializedPropertyAccessException.
        mapFragment.getMapAsync(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // setupUI runs before hideBannerRestaurant, and createLocationRequest runs before any
        // startLocationUpdates, because locationRequest is lateinit.
        setupUI()
        createLocationRequest()
        presenter.findCurrentLocation(this)
        hideBannerRestaurant()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Only user gestures re-attach the idle listener, so a search runs when the user stops
        // panning, while moves started by code stay silent.
        mMap.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) mMap.setOnCameraIdleListener(this)
        }
        setCameraListeners()
        mMap.setOnMarkerClickListener(this)

        mMap.setOnMapClickListener(this)

        // The my-location layer is turned on only if fine location is already granted when the map
        // becomes ready.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mMap.isMyLocationEnabled = true
        }
    }

    private fun removeCameraListeners() {
        mMap.setOnCameraIdleListener(null)
    }

    private fun setCameraListeners() {
        mMap.setOnCameraIdleListener(this)
    }

    fun setupUI() {
        val restaurantViewModelList = arrayListOf<RestaurantViewModel>()
        adapter = RestaurantAdapter(this, restaurantViewModelList, this)
        // With clipToPadding off and 40dp of side padding, the neighbouring cards show at the
        // edges; pageMargin is in raw pixels.
        vp_restaurants.clipToPadding = false
        vp_restaurants.pageMargin = 80
        vp_restaurants.setPadding(
            Functions.dp2px(this, 40F),
            0,
            Functions.dp2px(this, 40F),
            0
        )
        // The list is still empty here, so this passes 0, and ViewPager raises any value below 1
        // to its default of 1.
        vp_restaurants.offscreenPageLimit = restaurantViewModelList.size
        vp_restaurants.adapter = adapter
        vp_restaurants.addOnPageChangeListener(this)
    }

    /**
     * Tapping empty map closes the card pager and re-arms the search on the next camera idle.
     */
    override fun onMapClick(latLng: LatLng?) {
        presenter.onMapClick()
        hideBannerRestaurant()
        setCameraListeners()
    }

    /**
     * Returning true consumes the tap, so the map's default info window and centring do not run
     * and the presenter controls the result.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.run {
            presenter.onMarkerTap(this)
            removeCameraListeners()
        }
        return true
    }

    override fun showProgress(show: Boolean) {
        if (show)
            progressMap.visibility = View.VISIBLE
        else
            progressMap.visibility = View.GONE
    }

    override fun moveToMarker(marker: Marker) {
        removeCameraListeners()
        // Moves the marker's screen point 330 px down and centres the camera there, which leaves
        // the pin 330 px above centre. For example, a pin at (540, 900) centres on (540, 1230).
        val markerPoint = mMap.projection.toScreenLocation(marker.position)
        // push the pin above the card
        val pointHigher = Point(markerPoint.x, markerPoint.y + 330)
        val targetLatLng = mMap.projection.fromScreenLocation(pointHigher)
        mMap.animateCamera(CameraUpdateFactory.newLatLng(targetLatLng))
    }

    override fun scrollToRestaurantCard(position: Int) {
        removeCameraListeners()
        // Removing the listener while the pager moves in code stops onPageSelected from sending
        // the change back to presenter.onCardScrolled and looping.
        vp_restaurants.removeOnPageChangeListener(this)
        vp_restaurants.setCurrentItem(position, true)
        vp_restaurants.addOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Fires for user swipes; camera listeners are dropped first so the camera move the presenter
     * starts is not taken as a new search.
     */
    override fun onPageSelected(position: Int) {
        removeCameraListeners()
        presenter.onCardScrolled(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Re-attaches the idle listener after a presenter-driven animation, so the area is searched
     * once the camera settles; a null update changes nothing.
     */
    override fun updateCamera(cameraUpdate: CameraUpdate?) {
        cameraUpdate?.run {
            mMap.animateCamera(this)
            setCameraListeners()
        }
    }

    override fun updateMarkers(
        shouldClear: Boolean,
        markerList: List<RestaurantMarker>?,
        cameraUpdate: CameraUpdate?
    ) {
        // runOnUiThread runs the block on the main thread, at once if already there, as map calls
        // require. Each marker's tag holds its restaurant and is registered back with the
        // presenter.
        runOnUiThread {
            if (shouldClear) mMap.clear()
            markerList?.run {
                forEach {
                    val market = mMap.addMarker(it.markerOptions)
                    market.tag = it.restaurant
                    presenter.addMarker(market)
                }
            }

            updateCamera(cameraUpdate)
        }
    }

    override fun updateRestaurants(list: ArrayList<RestaurantViewModel>) {
        adapter.updateList(list)
    }

    override fun showBannerRestaurant() {
        vp_restaurants.visibility = View.VISIBLE
    }

    override fun hideBannerRestaurant() {
        vp_restaurants.visibility = View.GONE
    }

    override fun startLocationUpdates() {
        // A null looper makes the updates use the calling thread's looper, so this must be called
        // from a thread that has one.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    override fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Sets the delivery flag in the local store, then loads addresses through the presenter for a
     * logged-in user with statusCadastro 1; any other case reads the local copy. Both paths end in
     * dialogEnderecos.
     */
    override fun onDeliveryTap(restaurant: RestaurantViewModel) {
        if (enderecosLocal == null) enderecosLocal = EnderecoLocalDB(this)
        enderecosLocal?.setDelivery(true)
        val temp = user
        if (temp != null) {
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            val temp2 = user_cadastro
            if (temp2 != null && temp2.statusCadastro == 1) {
                presenter.loadEnderecos()

            } else {
                obterEnderecoLocal()
            }

        }  else {
            obterEnderecoLocal()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Continues the voucher flow after login unless the login screen returned btnFechar true.
        // A missing extra counts as false, and resultCode is not checked on this branch.
        if (requestCode == RequestCodeHelper.REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
            presenter.findCurrentLocation(this)
        } else if (requestCode == REQUEST_LOGIN_CUPOM){
            val fechar = data?.getBooleanExtra("btnFechar",false)
            if(fechar == null || !fechar)  goToCupons()
        } else if(requestCode == REQUEST_CUPOM && resultCode == Activity.RESULT_OK){
            goToCupons()
        }
    }

    override fun onWithdrawTap(restaurant: RestaurantViewModel) {
        ContextCompat.startActivity(
            this,
            CardapioVerticalActivity.startIntent(this,restaurant.id!!),
            null
        )
    }

    /**
     * A logged-out user goes to login first, and statusCadastro 2 goes to the phone-number screen
     * first; each returns through onActivityResult into goToCupons.
     */
    override fun onVoucherTap(restaurant: RestaurantViewModel) {
        if(restaurant.id != null) restaurantId = restaurant.id!!

        user = AutenticacaoHelper.obterUsuario(this@RestaurantMapActivity)

        if (user != null) {
            user_cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
            if(user_cadastro != null && user_cadastro!!.statusCadastro == 2)
                showAccountKit()
            else
                goToCupons()

        } else {
            val it = Intent(this,LoginActivity::class.java)
            startActivityForResult(it,REQUEST_LOGIN_CUPOM)
        }

    }

    private fun goToCupons(){
        val it = Intent(this, PromotionalVouchersActivity::class.java)
        it.putExtra(PromotionalVouchersActivity.RESTAURANT_ID,restaurantId)
        startActivity(it)
    }

    private fun showAccountKit(){
        startActivityForResult(Intent(this,NumeroTelefoneActivity::class.java),REQUEST_CUPOM)
    }

    /**
     * Asks for high-accuracy fixes every 10 seconds, and accepts them no faster than every 5
     * seconds.
     */
    private fun createLocationRequest() {
        val mLocationRequest = LocationRequest()
        mLocationRequest.interval = 10000
        mLocationRequest.fastestInterval = 5000
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest = mLocationRequest
    }

    /**
     * Runs both after code-driven and gesture-driven moves, searches the visible region, then
     * detaches so the next idle searches only if re-armed.
     */
    override fun onCameraIdle() {
        val visibleRegion = mMap.projection.visibleRegion
        presenter.getRestaurantsAround(visibleRegion, false)
        // this is called in two contexts:
        // when we move the camera programatically and when the user does so using gestures
        removeCameraListeners()
    }

    override fun showError(message: String) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)  onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the address picker as a transparent dialog anchored at the bottom; the new-address
     * button opens PlaceActivity and closes the dialog.
     */
    private fun dialogEnderecos() {
        if(!dialogOpen){
            dialogOpen = true
            this.dialog = Dialog(this).apply {
                setOnDismissListener {
                    dialogOpen = false
                }
                setContentView(R.layout.custom_dialog_endereco)

                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(true)

                window?.attributes?.windowAnimations = R.style.dialog_animation

                val btnNovoEndereco = findViewById<Button>(R.id.bt_novo_endereco)

                btnNovoEndereco?.setOnClickListener {
                    val it = Intent(this@RestaurantMapActivity, PlaceActivity::class.java)
                    startActivity(it)
                    dismiss()
                }

                val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_enderecos)

                recyclerView?.layoutManager = LinearLayoutManager(this@RestaurantMapActivity)

                recyclerView?.isNestedScrollingEnabled = false

                // Shows the empty-state box when the list is null or has no entries.
                if (enderecosList != null && enderecosList?.any()!!) {
                    val boxSemEndereco = findViewById<LinearLayout>(R.id.box_sem_enderecos)
                    boxSemEndereco?.visibility = View.GONE
                } else {
                    val boxSemEndereco = findViewById<LinearLayout>(R.id.box_sem_enderecos)
                    boxSemEndereco?.visibility = View.VISIBLE
                }
                // Marks the remembered row only if it is in range; with 3 addresses and oldIndex
                // 3, nothing is marked.
                if (enderecosList != null && enderecosList!!.size > oldIndex) {
                    enderecosList?.get(oldIndex)?.isSelected = true
                }

                adapterEnderecos = EnderecoCadastradoAdapter(
                    enderecosList!!,
                    this@RestaurantMapActivity,  this@RestaurantMapActivity
                )
                recyclerView?.adapter = adapterEnderecos

                window?.setGravity(Gravity.BOTTOM)
                show()
            }
        }
    }

    /**
     * Success always uses the check icon and the sucesso colour; failure uses the given colour, or
     * erro if none is given.
     */
    override fun showSenakBarTop(msg: String, sucess: Boolean,color: Int?) {
        val icon = if (sucess) R.drawable.icn_check_white else R.drawable.iconex
        val colorIcon = if (sucess) R.color.sucesso else (color ?: R.color.erro)
        showSneakBarTop(toolbar, msg,colorIcon,icon)
    }

    /**
     * Shows the remote list, then writes it into the local store, so a later offline open sees the
     * same addresses.
     */
    override fun showEnderecos(listaEnderecos: ArrayList<Endereco>) {
        enderecosList = listaEnderecos
        dialogEnderecos()
        enderecosLocal?.atualizarEnderecos(listaEnderecos)
        enderecosLocal?.setEnderecosDBLocal(false)
    }

    /**
     * Rebuilds Endereco objects from the local records, turning latitude and longitude into
     * strings; if the local store is null, the dialog opens with an empty list.
     */
    private fun obterEnderecoLocal() {
        val temp = enderecosLocal?.retornaEnderecos()
        enderecosList = arrayListOf()
        temp?.forEach {
            enderecosList?.add(
                Endereco(
                    it.rua,
                    it.numero,
                    it.cep,
                    it.bairro,
                    it.cidade,
                    it.estado,
                    it.pais,
                    it.complemento,
                    it.referencia,
                    it.tipoEndereco,
                    it.latitude.toString(),
                    it.longitude.toString(),
                    it.enderecoId
                )
            )
        }
        dialogEnderecos()
    }

    /**
     * Uses the same rule as onDeliveryTap: a logged-in user with statusCadastro 1 deletes through
     * the presenter, which reports back through excluirEnderecoSucesso, and anyone else deletes
     * locally.
     */
    override fun onDeleteClick(item: Endereco, index: Int) {
        if (AutenticacaoHelper.obterUsuario(this) != null) {
            val temp = AutenticacaoHelper.obterUsuarioCadastro(this)
            if (temp != null && temp.statusCadastro == 1) {
                presenter.excluirEndereco(item, index)
            } else {
                deleteEnderecoLocal(item, index)

            }
        } else {
            deleteEnderecoLocal(item, index)

        }
    }

    override fun excluirEnderecoSucesso(item: Endereco, index: Int) {
        // Keeps the remembered selection on the same address after a remote delete. With the
        // selection at 2, deleting row 0 moves it to 1, and deleting row 2 itself leaves it at 2.
        if(index < oldIndex && oldIndex > 0){
            oldIndex -= 1
        }
        deleteEnderecoLocal(item, index)
    }

    /**
     * Turns the coordinates back into doubles to match the local record, then removes the row from
     * the adapter found in the open dialog, so the dialog must exist.
     */
    private fun deleteEnderecoLocal(item: Endereco, index: Int) {
        if (enderecosLocal != null) {
            val endereco = EnderecoViewModel(
                item.rua,
                item.numero,
                item.cep,
                item.bairro,
                item.cidade,
                item.estado,
                item.pais,
                item.complemento,
                item.referencia,
                item.tipoEndereco,
                item.latitude?.toDouble(),
                item.longitude?.toDouble(),
                item.idEndereco
            )
            enderecosLocal?.removerEndereco(endereco)
        }
        (dialog!!.findViewById<RecyclerView>(R.id.recyclerview_enderecos).adapter as EnderecoCadastradoAdapter).removeItem(
            index
        )
    }

    override fun onEditClick(item: Endereco, index: Int) {
        goToCadastroEndereco(item, true)
    }

    /**
     * Remembers the index so the same row is marked next time the dialog opens, then opens the
     * delivery list for that address.
     */
    override fun onSelectItem(item: Endereco, index: Int) {
        logAnalytics_endereco_selecionado()
        oldIndex = index
        goToListaDeliverys(item, index)
    }

    private fun goToCadastroEndereco(item: Endereco? = null, edicao: Boolean = false) {
        val it = Intent(this, CadastroEnderecoActivity::class.java)
        // Type 2 marks an edit of the given address, and type 1 a new one, for which item may be
        // null.
        val typeEdicao = if (edicao) 2 else 1
        it.putExtra(EDICAO, typeEdicao)
        it.putExtra(EDICAO_ENDERECO, item as Serializable?)

        startActivity(it)
        dialog?.dismiss()
    }

    private fun goToListaDeliverys(item: Endereco? = null, index: Int) {
        val it = Intent(this, EstabelecimentosDeliveryActivity::class.java)
        it.putExtra(EDICAO_ENDERECO, item as Serializable?)
        it.putExtra(INDEX, index)
        startActivity(it)
        dialog?.dismiss()
    }
}
