/*
 * Declares the MVP contract for the restaurant map screen as two nested interfaces: ContractView,
 * which the screen implements to show restaurants, map markers, camera moves, saved Endereco
 * entries, progress and messages, and ContractPresenter, which receives location, permission, map,
 * marker and card events plus requests to load or delete Endereco entries. Only signatures are
 * declared, so any call order between presenter and view is left to implementers.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.contract

import android.content.Context
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.VisibleRegion
import ralvirix.voceqpad.com.br.ralvirix.data.model.Endereco
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.model.RestaurantViewModel
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter.RestaurantMarker
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.Presenter
import ralvirix.voceqpad.com.br.ralvirix.util.mvp.View

/**
 * Has no members of its own and only groups the two interfaces under one name.
 */
class RestaurantMapContract {

    interface ContractView : View {

        fun startLocationUpdates()

        fun stopLocationUpdates()

        fun showError(message: String)

        fun updateRestaurants(viewModels: ArrayList<RestaurantViewModel>)

        /**
         * Both the marker list and the camera update are nullable, so implementations must handle
         * either being absent.
         */
        fun updateMarkers(shouldClear: Boolean, restaurantMarkerList: List<RestaurantMarker>?, cameraUpdate: CameraUpdate?)

        fun updateCamera(cameraUpdate: CameraUpdate?)

        fun scrollToRestaurantCard(lastClickedIndex: Int)

        fun moveToMarker(marker: Marker)

        fun showBannerRestaurant()

        fun hideBannerRestaurant()

        fun showProgress(show : Boolean)

        fun showEnderecos(listaEnderecos : ArrayList<Endereco>)

        fun excluirEnderecoSucesso(endereco : Endereco, index : Int)

        /**
         * Kotlin forbids overriding methods from redeclaring the null default for textColor, so it
         * always comes from this declaration.
         */
        fun showSenakBarTop(msg : String, success : Boolean, textColor : Int? = null)
    }


    interface ContractPresenter<T : View> : Presenter<T> {

        fun findCurrentLocation(activity : BaseActivity)

        /**
         * Same parameter shape as Android's Activity.onRequestPermissionsResult, so those
         * arguments can be passed along unchanged.
         */
        fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<out String>,
                grantResults: IntArray)

        fun onCardScrolled(position: Int)

        fun onMarkerTap(marker: Marker)

        fun getRestaurantsAround(
                visibleRegion: VisibleRegion,
                shouldMoveToBestMarker: Boolean)

        fun addMarker(marker: Marker)

        fun onMapClick()

        fun onLocationResult(locationResult: LocationResult?)

        fun loadEnderecos()

        fun excluirEndereco(endereco: Endereco, index: Int)

        fun verificarIdUsuarioOneSignal(context: Context)
    }



}
