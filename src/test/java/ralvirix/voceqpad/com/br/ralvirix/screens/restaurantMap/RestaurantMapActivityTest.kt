/*
 * A Robolectric test runs RestaurantMapPresenter against the real activity while keeping map
 * drawing out of the way. SemRenderizadorDeMapa replaces BitmapDescriptorFactory.fromBitmap. That
 * replacement only takes effect because the test's Config instruments the maps package. The
 * presenter reaches the screen through a dynamic proxy that records the markers and drops drawing
 * calls, so the search results for a fixed region can be checked both as markers and as restaurant
 * cards.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap

import android.graphics.Bitmap
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ralvirix.voceqpad.com.br.ralvirix.AppHost
import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.contract.RestaurantMapContract
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter.RestaurantMapPresenter
import ralvirix.voceqpad.com.br.ralvirix.screens.restaurantMap.presenter.RestaurantMarker
import server.StubServer

/**
 * The maps renderer's pin images for tests: a descriptor wrapping the bitmap the app draws (the
 * renderer that would take it is not on this machine).
 */
@Implements(BitmapDescriptorFactory::class)
class SemRenderizadorDeMapa {
    companion object {
        /**
         * Robolectric looks up shadow methods as statics, so JvmStatic makes this companion
         * function a real static method of the shadow class.
         */
        @JvmStatic
        @Implementation
        fun fromBitmap(imagem: Bitmap): BitmapDescriptor = BitmapDescriptor(ObjectWrapper.wrap(imagem))
    }
}

/**
 * The map's search (Estabelecimentos/BuscaMapa) for the region shown: the restaurant cards and
 * the markers the presenter builds. The map itself is a renderer: the calls that draw on it are
 * recorded, the rest reach the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [SemRenderizadorDeMapa::class], instrumentedPackages = ["com.google.android.gms.maps"])
class RestaurantMapActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppHost.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theRestaurantsInTheRegionShownBecomeCardsAndMarkers() {
        val tela = Robolectric.buildActivity(RestaurantMapActivity::class.java).setup().get()
        var marcadores: List<RestaurantMarker>? = null
        // Drawing and location calls are answered with null and never reach the activity.
        val desenho = setOf("updateMarkers", "updateCamera", "moveToMarker", "startLocationUpdates", "stopLocationUpdates")
        // Every ContractView call lands here. Java passes null args for methods without
        // parameters, hence the empty-array fallback when a call is forwarded to the activity by
        // reflection.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RestaurantMapContract.ContractView::class.java)) { _, metodo, args ->
            if (metodo.name == "updateMarkers") marcadores = (args[1] as List<*>).filterIsInstance<RestaurantMarker>()
            if (metodo.name in desenho) null else metodo.invoke(tela, *(args ?: emptyArray()))
        } as RestaurantMapContract.ContractView
        val presenter = RestaurantMapPresenter(tela, view, ApiClient().apply { init(tela) })

        val sul = -23.60; val norte = -23.50; val oeste = -46.70; val leste = -46.60
        // VisibleRegion takes near-left, near-right, far-left and far-right, then the bounds, so
        // the south corners come first. The box spans latitudes -23.60 to -23.50 and longitudes
        // -46.70 to -46.60.
        presenter.getRestaurantsAround(VisibleRegion(LatLng(sul, oeste), LatLng(sul, leste), LatLng(norte, oeste), LatLng(norte, leste),
                LatLngBounds(LatLng(sul, oeste), LatLng(norte, leste))), true)
        assertTrue(AppHost.await { marcadores != null })
        val restaurantes = marcadores!!.map { it.restaurant }
        assertEquals(listOf("Cantina Exemplo", "Lanchonete Modelo", "Empório Honesto"), restaurantes.map { it.name })
        assertEquals(listOf(true, false, false), restaurantes.map { it.isdeliveryEnabled })
        // The first marker sits at -23.5505, -46.6333, inside that box.
        assertEquals(LatLng(-23.5505, -46.6333), marcadores!![0].markerOptions.position)
        val cartoes = tela.findViewById<ViewPager>(R.id.vp_restaurants)
        assertEquals(View.VISIBLE, cartoes.visibility)
        // The pager holds one card per restaurant and becomes visible once results arrive.
        assertEquals(3, cartoes.adapter!!.count)
    }
}
