/*
 * Drives a restaurant map screen: it fetches the restaurants inside the visible map region, turns
 * them into view models and pin options for the view, and switches pins between normal and
 * selected icons. Latitude and longitude start at zero and are set by onLocationResult, then sent
 * with the next region request. The restaurants list and the markers list are both indexed by card
 * position: getRestaurantsAround clears markers, and only addMarker fills it again. Location
 * permission is checked by findCurrentLocation, and the answer arrives in
 * onRequestPermissionsResult; both start location updates through the view. Address loading,
 * address deletion and push id registration are separate API calls that report back through the
 * view.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.data.model.Localizacao
import ralvirix.voceqpad.com.br.ralvirix.data.model.RegiaoMapa
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastrarIdOneSignal
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.ObterListaEstabelecimentoMapaRequest
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.contract.RestaurantMapContract
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model.RestaurantViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class RestaurantMapPresenter(val context: Context, override var view: RestaurantMapContract.ContractView?, private val apiClient: ApiClient) : RestaurantMapContract.ContractPresenter<RestaurantMapContract.ContractView> {

    companion object {
        private const val LOCATION_PERMISSION_REQUEST = 1000
    }

    /**
     * The one marker now drawn with the selected pin; deselectCurrentMarker restores its normal
     * icon and clears this field.
     */
    private var selectedMarker: Marker? = null
    private val restaurants = ArrayList<RestaurantViewModel>()
    var markers = ArrayList<Marker>()
    /**
     * Stays 0.0 until the first location fix, so a region request made before that sends 0.0, 0.0
     * as the device position.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private var listaEnderecos: ArrayList<Endereco>? = null


    /**
     * Each call starts from empty lists, so results from an earlier region never mix with the new
     * ones; progress is hidden in both the success and the failure callback.
     */
    override fun getRestaurantsAround(region: VisibleRegion, showBanner: Boolean) {
        view?.showProgress(true)
        selectedMarker = null

        restaurants.clear()

        val localizacao = Localizacao(null, null, latitude, longitude, "", "")

        // The corners become a south, west, north, east box: south latitude from nearRight, west
        // longitude from nearLeft, north latitude from farLeft and east longitude from nearRight.
        val region = RegiaoMapa(region.nearRight.latitude,
            region.nearLeft.longitude,
            region.farLeft.latitude,
            region.nearRight.longitude)

        val request = ObterListaEstabelecimentoMapaRequest(localizacao, region)

        apiClient.obterListaEstabelecimentoMapa(request, { response ->

            if (response.sucesso){
                response.restaurantes?.forEach {
                    // Any restaurant missing address, city, flags or coordinates is skipped.
                    val endereco = it.localizacao?.endereco ?: return@forEach
                    val cidade = it.localizacao?.cidade ?: return@forEach
                    val possuiPromocao = it.possuiPromocao ?: return@forEach
                    val retirarLoja = it.retirarLoja ?: return@forEach
                    val delivery = it.delivery ?: return@forEach
                    val lat = it.localizacao?.latitude ?: return@forEach
                    val lng = it.localizacao?.longitude ?: return@forEach
                    // Distance is shown as text with a KM suffix, so a distancia of 2.5 becomes
                    // "2.5KM".
                    restaurants.add(RestaurantViewModel(
                        it.restauranteId,
                        it.imagem?.empresa ?: "",
                        "${it.localizacao?.distancia}KM",
                        it.nome,
                        endereco,
                        cidade,
                        possuiPromocao,
                        retirarLoja,
                        delivery,
                        LatLng(lat, lng)
                    ))
                }

                val list = mutableListOf<RestaurantMarker>()
                // Pins already added by the view are dropped here; addMarker refills the list in
                // the order the view adds them.
                markers.clear()
                restaurants.forEach {
                    // A restaurant with no location gets no pin, so the pin list can be shorter
                    // than restaurants.
                    it.location?.run {
                        list += RestaurantMarker(
                            MarkerOptions()
                                .position(this)
                                .anchor(0.5f, 0.5f)
                                .title("")
                                .icon(getBitmapFromVector(context, R.drawable.ic_restaurant_pin)),
                            it
                        )
                    }
                }

                // Every pin starts with the normal icon, and the selection is reset at the start
                // of this method.
                view?.updateMarkers(true, list, null)
                view?.updateRestaurants(restaurants)

                if (showBanner)
                    view?.showBannerRestaurant()
                else
                    view?.hideBannerRestaurant()

            }else{
                view?.showSenakBarTop(response.mensagem!!, false)
            }

            // Reached after both a success and a failed response, so the spinner never stays on
            // after an answer.
            view?.showProgress(false)

        }, {
            view?.showProgress(false)
            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })
    }

    override fun addMarker(marker: Marker) {
        markers.add(marker)
    }

    override fun onMapClick() {
        deselectCurrentMarker()
    }

    private fun deselectCurrentMarker() {
        selectedMarker?.let {
            it.setIcon(getBitmapFromVector(context, R.drawable.ic_restaurant_pin))
            selectedMarker = null
        }
    }

    /**
     * The previous pin goes back to normal before this one is marked. The banner and scroll happen
     * only when the pin's tag is a RestaurantViewModel whose id matches a loaded restaurant; the
     * loop runs for every match.
     */
    override fun onMarkerTap(marker: Marker) {
        deselectCurrentMarker()
        selectedMarker = marker
        marker.setIcon(getBitmapFromVector(context, R.drawable.ic_restaurant_pin_selected))
        view?.moveToMarker(marker)
        val markerRestaurant = marker.tag as? RestaurantViewModel
        markerRestaurant?.let { m ->
            for (i in 0 until restaurants.size) {
                if (m.id == restaurants[i].id) {
                    view?.showBannerRestaurant()
                    view?.scrollToRestaurantCard(i)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Android passes empty results when the request is interrupted, and only the first
            // entry (fine location) is checked.
            if ((!grantResults.isEmpty()
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                view?.startLocationUpdates()
            } else {
                view?.showError("Necessário permissão para acessar localização")
            }
        }
    }

    override fun findCurrentLocation(activity: BaseActivity) {
        // Both fine and coarse must be granted; otherwise the permissions are requested.
        if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
            view?.startLocationUpdates()
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST)
        }
    }

    /**
     * The fix is stored for the next region request, the camera zooms to level 12 on it, and
     * updates stop, so only one fix is used per start.
     */
    override fun onLocationResult(result: LocationResult?) {
        if (result != null) {
            System.out.print(result.lastLocation.latitude)
            latitude = result.lastLocation.latitude
            longitude = result.lastLocation.longitude
            // Update the map with the new location data
            val latLng = LatLng(
                    result.lastLocation.latitude,
                    result.lastLocation.longitude)

            view?.updateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
            view?.stopLocationUpdates()
        }
    }

    /**
     * Position is used as an index into markers, so cards and pins must be in the same order; a
     * position past the end throws IndexOutOfBoundsException.
     */
    override fun onCardScrolled(position: Int) {
        deselectCurrentMarker()
        selectedMarker = markers[position]
        selectedMarker!!.setIcon(getBitmapFromVector(context, R.drawable.ic_restaurant_pin_selected))
        view?.moveToMarker(selectedMarker!!)
    }


    /**
     * Draws the vector at its intrinsic size onto an ARGB_8888 bitmap, tinting it first when a
     * colour is given; a missing resource logs an error and returns the default marker.
     */
    fun getBitmapFromVector(context: Context, vectorResourceId: Int, tintColor: Int? = null): BitmapDescriptor {
        val vectorDrawable = ResourcesCompat.getDrawable(context.resources, vectorResourceId, null) ?: return run {
            Log.e("getBitmapFromVector", "Requested vector resource was not found")
            BitmapDescriptorFactory.defaultMarker()
        }
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds fill the whole canvas so the drawable is drawn at bitmap size and not clipped.
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        tintColor?.let {
            DrawableCompat.setTint(vectorDrawable, it)
        }
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * The fetched addresses are kept in listaEnderecos and handed to the view.
     */
    override fun loadEnderecos() {
        apiClient.obterEnderecos({ response ->
            if (response.sucesso){

                listaEnderecos = response.enderecos
                view?.showEnderecos(listaEnderecos!!)

            }else{
                view?.showSenakBarTop(response.mensagem!!, false)
            }

        }, {
            view?.showSenakBarTop("Ocorreu um erro inesperado, tente novamente.", false)
        })
    }

    /**
     * The index is passed back unchanged so the view can remove the matching row after a
     * successful delete.
     */
    override fun excluirEndereco(endereco: Endereco, index: Int) {
        apiClient.excluirEndereco(endereco.idEndereco!!, { response ->
            if (response.sucesso){
                view?.excluirEnderecoSucesso(endereco, index)
            }else{
                view?.showSenakBarTop("Não foi possivel excluir o endereço.", false)
            }
        }, {
            view?.showSenakBarTop("Não foi possivel excluir o endereço.", false)
        })
    }

    /**
     * Registers the stored push id only when it is non-empty; both callbacks ignore the result.
     */
    override fun verificarIdUsuarioOneSignal(context: Context) {

        val idOneSignalUsuario = SharedLocalBD.getIdOneSignalUsuario(context)

        if (idOneSignalUsuario.isNotEmpty()){
            //cadastrando id onesignal

            val cadastrarIdOneSignal = CadastrarIdOneSignal(idOneSignalUsuario)

            apiClient.cadastroIdOneSignalUsuario(cadastrarIdOneSignal,{ response ->
                //nao faz nada aqui!
            }, {
                //nao faz nada aqui!
            })

        }

    }

}
